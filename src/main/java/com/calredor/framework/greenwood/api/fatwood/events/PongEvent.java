/*
 * An API event whose name is "test.pong"; when it fires, it only writes "Pong!" to the debug log.
 */
package com.calredor.framework.greenwood.api.fatwood.events;

import com.calredor.framework.greenwood.api.ApiEvent;
import com.calredor.framework.greenwood.utils.Debug;

public class PongEvent extends ApiEvent {

    public static final String EVENT_NAME = "test.pong";

    @Override
    public void onEvent() {
        Debug.log("Pong!");
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
