// Stand-in for the VK Android SDK 1.x (com.vk.sdk.api.VKResponse): a plain local sign-in, no VK servers.
package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * A request's answer in the VK API's form: {"response": {...}}.
 */
public class VKResponse {
    public VKRequest request;
    public JSONObject json;
}
