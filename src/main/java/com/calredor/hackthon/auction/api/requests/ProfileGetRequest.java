/*
 * Fetches the current user's profile with me.get. Because the constructor is private, callers go
 * through send, which attaches the listener and executes the request at once. After parsing, the
 * profile is stored in App and a profile-updated broadcast goes out, in that order.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.IApiListener;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.response.Profile;

public class ProfileGetRequest extends FatwoodApiRequest<Profile> {
    private ProfileGetRequest() {
    }

    @Override
    public String getMethodName() {
        return "me.get";
    }

    @Override
    public Class<Profile> getResponseClass() {
        return Profile.class;
    }

    @Override
    protected void onDataParsed(Profile response) {
        super.onDataParsed(response);
        App.setProfile(response);
        Profile.sendProfileUpdatedBroadcast();
    }

    public static void send(IApiListener<Profile> listener) {
        new ProfileGetRequest().setListener(listener).exec();
    }
}
