// Stand-in for the VK Android SDK 1.x (com.vk.sdk.VKSdkListener): a plain local sign-in, no VK servers.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Callbacks of VKSdk; the stand-in calls onReceiveNewToken when authorize grants a token.
 */
public abstract class VKSdkListener {
    public abstract void onCaptchaError(VKError captchaError);

    public abstract void onTokenExpired(VKAccessToken expiredToken);

    public abstract void onAccessDenied(VKError authorizationError);

    public void onReceiveNewToken(VKAccessToken newToken) {
    }

    public void onAcceptUserToken(VKAccessToken token) {
    }
}
