/*
 * Listener for one event type; getEventClass decides which event class it is registered under.
 */
package com.calredor.framework.greenwood.api.fatwood;

import com.calredor.framework.greenwood.api.ApiEvent;

public interface IApiEventListener<T extends ApiEvent> {
    void onEvent(T event);
    Class<T> getEventClass();
}
