/*
 * Extends User with a balance, locale, push tokens and a photo collection. JSON is applied through
 * initFromJson, which parses a second Profile and copies each field onto this one. Two action
 * strings name local broadcasts about the profile, and sendProfileUpdatedBroadcast sends the
 * update one. The nested Balance keeps a balance value and writes itself to the user config each
 * time a balance event updates it.
 */
package com.calredor.hackthon.auction.api.response;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.calredor.framework.greenwood.api.fatwood.responses.Photo;
import com.calredor.framework.greenwood.utils.JsonUtils;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.events.UserBalanceEvent;

import java.util.ArrayList;
import java.util.List;

public class Profile extends User {

    /**
     * Action names for in-process broadcasts; sendProfileUpdatedBroadcast sends only
     * ACTION_UPDATED.
     */
    public static final String ACTION_LOADED = "com.calredor.PROFILE_LOAD_ACTION";
    public static final String ACTION_UPDATED = "com.calredor.PROFILE_UPDATE_ACTION";
    /**
     * Rebuilds a Profile from a parcel through the protected Parcel constructor, which hands the
     * parcel to User.
     */
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
    private Photos photos;
    private int balance;
    private String locale;
    private String tokenAPNS;
    private String tokenGCM;

    public int getBalance() {
        return balance;
    }

    public String getLocale() {
        return locale;
    }

    protected Profile(Parcel in) {
        super(in);
    }

    public String getTokenGCM() {
        return tokenGCM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    @Override
    protected void initFromJson(String json) {
        // Inherited fields go through User's setters and this class's fields are assigned
        // directly, so a field left out of this list would keep its old value.
        Profile tmp = JsonUtils.fromJson(json, Profile.class);

        setUserId(tmp.getUserId());
        setName(tmp.getName());
        setAge(tmp.getAge());
        setCity(tmp.getCity());
        balance = tmp.balance;
        locale = tmp.locale;
        setAbout(tmp.getAbout());
        setPhoto(tmp.getPhoto());
        tokenAPNS = tmp.tokenAPNS;
        tokenGCM = tmp.tokenGCM;

        // Photos are appended, not replaced, so repeated calls add to the existing items while
        // count is overwritten. The first call runs from User's constructor, before any field
        // initializer of this class, so the holder is made here.
        if (tmp.photos != null) {
            if (photos == null) photos = new Photos();
            photos.count = tmp.photos.count;
            photos.items.addAll(tmp.photos.items);
        }
    }

    public static void sendProfileUpdatedBroadcast() {
        // LocalBroadcastManager delivers the intent only to receivers registered inside this
        // process.
        LocalBroadcastManager.getInstance(App.getContext())
                .sendBroadcast(new Intent(ACTION_UPDATED));
    }

    /**
     * A non-static inner class, so getDefault can call the enclosing profile's getPhoto.
     */
    private class Photos {
        private int count;
        private ArrayList<Photo> items = new ArrayList<>();
        private transient Photo mDefault;

        private List<Photo> getItems() {
            return items;
        }

        private Photo getDefault() {
            return getPhoto();
        }

        /**
         * Fake photos are gathered first and removed in one removeAll, because removing inside the
         * for-each loop would throw ConcurrentModificationException. Returns true when at least
         * one photo was removed.
         */
        public boolean removeFakePhotos() {
            List<Photo> fakePhotos = new ArrayList<>();
            for (Photo photo : items) {
                if (photo.isFake()) {
                    fakePhotos.add(photo);
                }
            }
            return items.removeAll(fakePhotos);
        }
    }

    /**
     * Wraps one balance value. Update replaces it from a UserBalanceEvent and then stores this
     * object through App's user config, so the saved balance follows every event.
     */
    public static class Balance {

        private int mBalance;

        public Balance(int balance) {
            mBalance = balance;
        }

        public void update(UserBalanceEvent event) {
            setFromEventAndSave(event);
        }

        private void setFromEventAndSave(UserBalanceEvent event) {
            mBalance = event.getBalance();
            App.getUserConfig().setBalance(this);
        }

        public int getBalance() {
            return mBalance;
        }

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

}
