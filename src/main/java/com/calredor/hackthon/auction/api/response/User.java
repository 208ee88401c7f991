/*
 * Data class for a user as the server returns it. Getters are public and setters are protected, so
 * only subclasses change the fields. Parcelling goes through JSON: writeToParcel writes toString,
 * and the Parcel constructor hands that string to initFromJson. initFromJson parses a temporary
 * User with Gson and copies each field across. participantStatus has no setter, so that copy is
 * the only way it changes after parsing.
 */
package com.calredor.hackthon.auction.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;
import com.calredor.framework.greenwood.api.fatwood.responses.Photo;
import com.calredor.framework.greenwood.utils.JsonUtils;

/**
 * A user as the server sends it: an auction's owner or last bidder, a message's sender, a
 * participant. It goes into a Parcel as its JSON (toString) and comes back through initFromJson,
 * which Profile overrides to copy its own fields too.
 */
public class User extends FatwoodApiResponse implements Parcelable {

    /**
     * Builds each User through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private String userId;
    private String name;
    /**
     * Null when the server sends no age.
     */
    private Integer age;
    private String city;
    private String about;
    private Photo photo;
    /**
     * A participant's state in an auction: 1 pending, 2 accepted; 0 when not sent.
     */
    private int participantStatus;

    /**
     * Reads the JSON string that writeToParcel wrote. initFromJson is the subclass's own when
     * this runs for a subclass.
     */
    protected User(Parcel in) {
        // Exactly one string is read, matching the single writeString in writeToParcel.
        initFromJson(in.readString());
    }

    protected void initFromJson(String json) {
        // Parsed as a User, so only User's own fields are copied here. Invalid JSON throws from
        // Gson, while a null or empty string leaves every field as it was.
        User tmp = JsonUtils.fromJson(json, User.class);
        if (tmp != null) {
            userId = tmp.userId;
            name = tmp.name;
            age = tmp.age;
            city = tmp.city;
            about = tmp.about;
            photo = tmp.photo;
            participantStatus = tmp.participantStatus;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as one JSON string, so a field that initFromJson does not copy
        // is lost on the way back.
        dest.writeString(toString());
    }

    public String getUserId() {
        return userId;
    }

    protected void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    protected void setAge(Integer age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    protected void setCity(String city) {
        this.city = city;
    }

    public String getAbout() {
        return about;
    }

    protected void setAbout(String about) {
        this.about = about;
    }

    public Photo getPhoto() {
        return photo;
    }

    protected void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public int getParticipantStatus() {
        return participantStatus;
    }

    /**
     * "Anna, 25"; the name alone when there is no age.
     */
    public String getNameAndAge() {
        // An age of 0 or below counts as missing, just like null.
        return age != null && age > 0 ? name + ", " + age : name;
    }

    public String getNotificationTitle() {
        return name;
    }
}
