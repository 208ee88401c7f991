/*
 * An API event named user.changed that carries a full Profile; handling it logs the profile,
 * stores it as the app's current profile and then broadcasts that the profile was updated.
 */
package com.calredor.hackthon.auction.api.events;

import com.calredor.framework.greenwood.api.ApiEvent;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.response.Profile;

public class UserChangedEvent extends ApiEvent {
    public static final String EVENT_NAME = "user.changed";

    @Override
    public void onEvent() {
        Debug.log("UserChanged: " + user);
        // The profile is stored before the broadcast, so App already holds the new value when the
        // broadcast goes out.
        App.setProfile(this.user);
        Profile.sendProfileUpdatedBroadcast();
    }

    private Profile user;


    public Profile getUser() {
        return user;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
