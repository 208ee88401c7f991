package com.calredor.framework.greenwood.authorization;

/**
 * Receives the platform the user has just logged in through.
 */
public interface ILoginListener {

    /**
     * Notifies after successful user login.
     */
    void onLogin(PlatformType type);

}
