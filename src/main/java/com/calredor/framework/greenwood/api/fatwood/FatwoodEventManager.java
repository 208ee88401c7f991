/*
 * Maps server event method names to ApiEvent classes and fans parsed events out to listeners
 * registered per class. FatwoodRequestManager passes in frames that carry data but no id.
 * processEvent finds the class registered for the method, parses the JSON into it, runs its
 * onEvent, then posts it to each listener of that exact class on the main thread. A class must be
 * added with addEvent before its event arrives, and listeners are filed under the class their
 * getEventClass returns.
 */
package com.calredor.framework.greenwood.api.fatwood;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.calredor.framework.greenwood.api.ApiEvent;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.framework.greenwood.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FatwoodEventManager {

    /**
     * Method name to event class; a second addEvent for the same method replaces the first.
     */
    private HashMap<String, Class<? extends ApiEvent>> mEventsMap = new HashMap<>();
    /**
     * Keyed by exact class, so a listener for a superclass is not called for subclass events.
     */
    private Map<Class<? extends ApiEvent>, List<IApiEventListener>> mEventListeners;
    private Context mContext;
    private static FatwoodEventManager mInstance;

    public FatwoodEventManager(Context context) {
        mEventListeners = new HashMap<>();
        mContext = context;
    }

    /**
     * Returns this so registrations can be chained.
     */
    public <T extends ApiEvent> FatwoodEventManager addEvent(String method, Class<T> responseClass) {
        mEventsMap.put(method, responseClass);
        return this;
    }

    /**
     * Linear scan using TextUtils.equals, which treats two nulls as equal. A method with no
     * registered class, or an event that fails to parse or process, is logged and dropped.
     */
    public void processEvent(String method, String aData) {
        Class<? extends ApiEvent> eventClass = null;
        ApiEvent event = null;
        for (Map.Entry<String, Class<? extends ApiEvent>> entry : mEventsMap.entrySet()) {
            try {
                if (TextUtils.equals(entry.getKey(), method)) {
                    eventClass = entry.getValue();
                    event = JsonUtils.fromJson(aData, eventClass);
                    // Runs on the calling thread, before any listener is posted.
                    event.onEvent();
                    break;
                }
            } catch (Exception e) {
                Debug.error(e);
                // Clearing the class keeps a failed event from reaching listeners; map keys are
                // unique, so no later entry can match instead.
                eventClass = null;
            }
        }
        if (eventClass != null) {
            Debug.log("EventManager:: try send event " + eventClass.getSimpleName());
            sendEventToListeners(eventClass, event);
        } else {
            Debug.error("EventManager:: Event is not registered");
        }
    }

    private void sendEventToListeners(Class<? extends ApiEvent> eventClass, final ApiEvent event) {

        if (mEventListeners.containsKey(eventClass)) {
            final List<IApiEventListener> eventListeners = mEventListeners.get(eventClass);
            if (eventListeners.size() > 0) {
                for (final IApiEventListener listener : eventListeners) {
                    // Each listener gets its own post to the main looper, so they run there in
                    // list order and all receive the same event object.
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEvent(event);
                        }
                    });
                }
            }
        }
    }

    public void registerEventListener(IApiEventListener listener) {
        if (listener != null) {
            Class<? extends ApiEvent> eventClass = listener.getEventClass();
            // A listener registered twice is added twice and gets each event twice.
            if (!mEventListeners.containsKey(eventClass)) {
                mEventListeners.put(eventClass, new ArrayList<IApiEventListener>());
            }
            mEventListeners.get(eventClass).add(listener);
        }
    }

    public boolean unregisterEventListener(IApiEventListener listener) {
        if (listener != null) {
            Class<? extends ApiEvent> eventClass = listener.getEventClass();
            if (mEventListeners.containsKey(eventClass)) {
                // Removes one occurrence; true means the class had a list, not that the listener
                // was in it.
                mEventListeners.get(eventClass).remove(listener);
                return true;
            }
        }
        return false;
    }

    public static FatwoodEventManager obtainEventManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Null when the application context does not implement IHolder.
        if (applicationContext instanceof FatwoodRequestManager.IHolder) {
            FatwoodRequestManager requestManager = ((FatwoodRequestManager.IHolder) applicationContext).getManager();
            return requestManager.getEventManager();
        }
        return null;
    }
}
