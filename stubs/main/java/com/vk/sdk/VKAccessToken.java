// Stand-in for the VK Android SDK 1.x (com.vk.sdk.VKAccessToken): a plain local sign-in, no VK servers.
package com.vk.sdk;

/**
 * A user's access token. expiresIn is in seconds from created (ms); 0 means it never expires.
 */
public class VKAccessToken {
    public String accessToken;
    public String userId;
    public int expiresIn;
    public long created;
}
