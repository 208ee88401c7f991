// Stand-in for the VK Android SDK 1.x (com.vk.sdk.api.VKError): a plain local sign-in, no VK servers.
package com.vk.sdk.api;

/**
 * An error of a request or of sign-in; errorCode follows the VK API's codes.
 */
public class VKError {
    public int errorCode;
    public String errorMessage;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError " + errorCode + ": " + errorMessage;
    }
}
