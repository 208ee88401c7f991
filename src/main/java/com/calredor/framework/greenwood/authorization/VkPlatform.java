/*
 * Signs in through the VK SDK and shares to the user's wall. authorize() starts the SDK login and
 * raises mAuthorizationInProcess; the outcome arrives either through mSdkListener or through
 * onActivityResult, and every path that reports success or failure clears the flag. Tokens are
 * wrapped in VkToken, whose constructor stores the expiry in AuthorizationHelper for isTokenValid
 * to check later. onCreate() must run first so the SDK and helper are set up, while getToken()
 * sets up the SDK on its own with a listener that ignores callbacks.
 */
package com.calredor.framework.greenwood.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;

class VkPlatform implements IPlatform {

    private static final String VK_APP_ID = "YOUR_VK_APP_ID";
    private static final String[] SCOPE =
            new String[]{"notify", "photos", "wall", "offline"};
    private AuthorizationHelper mAuthHelper;
    private PlatformSdkController.ITokenListener mTokenListener;
    /**
     * Set by authorize() and cleared by the first reported outcome, so onActivityResult reports a
     * failure at most once per attempt and stays silent when no login is running.
     */
    private boolean mAuthorizationInProcess = false;

    private final VKSdkListener mSdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            // Starts a fresh login; authorize() never reads its activity argument, so null is
            // accepted.
            authorize(null);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onAccessDenied(VKError authorizationError) {
            if (mTokenListener != null) {
                mTokenListener.onTokenReceiveFailed();
            }
            mAuthorizationInProcess = false;
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            if (mTokenListener != null) {
                // Building a VkToken also saves the new expiry in the helper.
                mTokenListener.onTokenReceived(new VkToken(newToken, mAuthHelper));
            }
            mAuthorizationInProcess = false;
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            if (mTokenListener != null) {
                mTokenListener.onTokenReceived(new VkToken(token, mAuthHelper));
            }

            mAuthorizationInProcess = false;
        }
    };

    @Override
    public void initialize(PlatformSdkController.ITokenListener tokenListener) {
        mTokenListener = tokenListener;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedState) {
        mAuthHelper = AuthorizationHelper.obtainHelper(activity);
        if (mAuthHelper != null) {
            // The SDK gets this instance's listener only when a helper was found, since the
            // listener's token callbacks pass the helper to VkToken.
            VKSdk.initialize(mSdkListener, VK_APP_ID);
        }
        VKUIHelper.onCreate(activity);
        VKSdk.wakeUpSession();
    }

    @Override
    public void onResume(Activity activity) {
        VKUIHelper.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        VKUIHelper.onDestroy(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        VKUIHelper.onActivityResult(activity, requestCode, resultCode, data);
        // Reports failure when a result came back with data but was not RESULT_OK or carried no
        // extras, and only while a login is running; for example RESULT_CANCELED with a non-null
        // intent fails the attempt. A null intent reports nothing here.
        if ((data != null && ((resultCode != Activity.RESULT_OK) || data.getExtras() == null))
                && mAuthorizationInProcess) {
            if (mTokenListener != null) {
                mTokenListener.onTokenReceiveFailed();
            }
            mAuthorizationInProcess = false;
        }
    }

    @Override
    public void authorize(Activity activity) {
        // Requests the permissions in SCOPE; the flag raised next lets onActivityResult recognise
        // a failed login.
        VKSdk.authorize(SCOPE);
        mAuthorizationInProcess = true;
        if (mTokenListener != null) {
            mTokenListener.onStartRetrieveToken();
        }
    }

    @Override
    public void logout(Activity activity) {
        try {
            VKSdk.logout();
        } catch (Exception e) {
            // If the plain logout throws, the activity is registered with VKUIHelper just for the
            // retry and released afterwards; a second failure propagates to the caller.
            VKUIHelper.onCreate(activity);
            VKSdk.logout();
            VKUIHelper.onDestroy(activity);
        } finally {
            // Runs whether logout succeeded or threw, resetting the stored expiry to 0.
            AuthorizationHelper.obtainHelper(activity).setVkTokenExpiresTimestamp(0);
        }
    }

    @Override
    public PlatformType getType() {
        return PlatformType.VK;
    }

    /**
     * Example: an expiry of 5,000 with the clock at 4,999 is valid, while at 5,000 it is not.
     */
    public static boolean isTokenValid(long expiresTimestamp) {
        //expiresTimestamp = 0 - означает токен не протухнет
        return expiresTimestamp == 0 || expiresTimestamp > System.currentTimeMillis();
    }

    public static IToken getToken(Context context, AuthorizationHelper helper) {
        // Uses the no-op listener so callbacks from this lookup go nowhere, then restores the
        // saved session from the context before reading its token; a null token yields empty
        // strings and stores no expiry.
        VKSdk.initialize(new EmptySdkListener(), VK_APP_ID);
        VKSdk.wakeUpSession(context);
        return new VkToken(VKSdk.getAccessToken(), helper);
    }

    @Override
    public ShareHelper getShareHolder(final Activity activity, final AuthorizationHelper.Options options) {
        return new ShareHelper() {
            @Override
            public void share(String subj, String link, String text, IShareResultListener listener) {
                share(subj, link, text, "", listener);
            }

            @Override
            public void share(String subj, String link, String text, String image, final IShareResultListener listener) {
                // The text becomes the post message and the link its attachment; the image
                // argument is not used, and the four-argument overload passes an empty one.
                final VKRequest post = VKApi.wall().post(VKParameters.from("message", text, "attachments", link));
                // Lets the SDK try the request up to three times before reporting onError.
                post.attempts = 3;
                post.executeWithListener(new VKRequest.VKRequestListener() {

                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(VKError error) {
                        super.onError(error);
                        listener.onError();
                    }
                });
            }

            @Override
            public String getShareButtonText() {
                // Options maps the platform type to a string resource id, which is resolved
                // through the activity.
                return activity.getString(options.getShareButtonsTexts(getType()));
            }

            @Override
            public int getShareButtonBackground() {
                return options.getShareButtonBackground(getType());
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                VKUIHelper.onCreate(activity);
            }

            @Override
            public void onResume() {
                VKUIHelper.onResume(activity);

            }

            @Override
            public void onSaveInstanceState(Bundle savedInstanceState) {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onDestroy() {
                VKUIHelper.onDestroy(activity);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                VKUIHelper.onActivityResult(activity, requestCode, resultCode, intent);
            }
        };
    }

    /**
     * Overrides its callbacks with empty bodies, so the SDK setup in getToken reacts to nothing.
     */
    private static class EmptySdkListener extends VKSdkListener {
        @Override
        public void onCaptchaError(VKError captchaError) {
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onTokenExpired(VKAccessToken expiredToken) {
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onAccessDenied(final VKError error) {
        }
    }

    private static class VkToken implements IToken {
        VKAccessToken mAccessToken;

        VkToken(VKAccessToken token, AuthorizationHelper helper) {
            mAccessToken = token;
            if (mAccessToken != null) {
                // Side effect: every VkToken built from a real token overwrites the stored expiry.
                helper.setVkTokenExpiresTimestamp(getExpireTimestamp());
            }
        }

        /**
         * expiresIn is in seconds and is scaled to milliseconds before created is added; for
         * example, expiresIn 3,600 and created 10,000 give 3,610,000.
         */
        private long getExpireTimestamp() {
            //если expiresIn = 0, значит токен не протухнет, возвращаем 0 тоже (в таком случае он никогоа не будет протухать)
            return mAccessToken.expiresIn == 0 ? 0 : mAccessToken.expiresIn * 1000 + mAccessToken.created;
        }

        @Override
        public String getAccessToken() {
            // A missing token gives empty strings rather than null.
            return mAccessToken == null ? "" : mAccessToken.accessToken;
        }

        @Override
        public String getSocialId() {
            return mAccessToken == null ? "" : mAccessToken.userId;
        }

        @Override
        public PlatformType getPlatformType() {
            return PlatformType.VK;
        }
    }
}
