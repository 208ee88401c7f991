/*
 * An API event named message.new that carries a chat message and its sender; handling it raises a
 * local notification and then logs the message.
 */
package com.calredor.hackthon.auction.api.events;

import com.calredor.framework.greenwood.api.ApiEvent;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.response.ChatMessage;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.utils.NotificationsService;

public class MessageNewEvent extends ApiEvent {
    private User sender;
    private ChatMessage message;
    public static final String EVENT_NAME = "message.new";

    @Override
    public void onEvent() {
        // The notification comes before the log line and uses the application context from App
        // rather than one supplied by a caller.
        NotificationsService.sendLocalNotification(App.getContext(), message, sender);
        Debug.log("New message: " + message.toString());
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    public User getSender() {
        return sender;
    }

    public ChatMessage getMessage() {
        return message;
    }
}
