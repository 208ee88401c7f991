/*
 * Builds a me.save call that returns the saved Profile; as with me.get, the parsed profile is
 * stored in App and then broadcast as updated.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.response.Profile;

public class ProfileSaveRequest extends TokenSaveRequest<Profile> {

    @Override
    public String getMethodName() {
        return "me.save";
    }

    @Override
    public Class<Profile> getResponseClass() {
        return Profile.class;
    }

    String name;
    String about;
    Integer age;
    String locale;

    @Override
    protected void onDataParsed(Profile response) {
        super.onDataParsed(response);
        App.setProfile(response);
        Profile.sendProfileUpdatedBroadcast();
    }

    /**
     * Only builds a request with tokenGCM set and returns it without calling exec, so nothing runs
     * until the caller executes it; name, about, age and locale stay null.
     */
    public static ProfileSaveRequest sendGcmToken(String token) {
        ProfileSaveRequest profileSaveRequest = new ProfileSaveRequest();
        profileSaveRequest.tokenGCM = token;
        return profileSaveRequest;
    }
}
