// Stand-in for the VK Android SDK 1.x (com.vk.sdk.api.VKRequest): a plain local sign-in, no VK servers.
// The only method, wall.post, keeps the post on the local user's wall (SharedPreferences
// "vk_sdk_stub_wall") and answers {"response": {"post_id": n}}.
package com.vk.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
    private static final String WALL_PREFS_NAME = "vk_sdk_stub_wall";
    private static final String KEY_LAST_POST_ID = "last_post_id";
    private static final int ERROR_UNKNOWN_METHOD = 3;
    private static final int ERROR_AUTHORIZATION_FAILED = 5;

    public final String methodName;
    public final VKParameters parameters;
    /**
     * How many times the request may be tried; the local stand-in answers on the first.
     */
    public int attempts = 1;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters;
    }

    /**
     * Runs the request and answers the listener on the main thread, as the real SDK does.
     */
    public void executeWithListener(final VKRequestListener listener) {
        final VKResponse response = new VKResponse();
        response.request = this;
        VKError error = null;
        VKAccessToken token = VKSdk.getAccessToken();
        if (token == null) {
            error = new VKError(ERROR_AUTHORIZATION_FAILED, "User authorization failed: no access token");
        } else if (!"wall.post".equals(methodName)) {
            error = new VKError(ERROR_UNKNOWN_METHOD, "Unknown method passed: " + methodName);
        } else {
            response.json = wrapResponse("post_id", postOnWall(token));
        }
        final VKError result = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onComplete(response);
                } else {
                    listener.onError(result);
                }
            }
        });
    }

    private long postOnWall(VKAccessToken token) {
        SharedPreferences prefs = VKUIHelper.getApplicationContext()
                .getSharedPreferences(WALL_PREFS_NAME, Context.MODE_PRIVATE);
        long postId = prefs.getLong(KEY_LAST_POST_ID, 0) + 1;
        JSONObject post = new JSONObject(parameters);
        prefs.edit()
                .putLong(KEY_LAST_POST_ID, postId)
                .putString(token.userId + "_" + postId, post.toString())
                .apply();
        return postId;
    }

    private static JSONObject wrapResponse(String name, long value) {
        try {
            return new JSONObject().put("response", new JSONObject().put(name, value));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
