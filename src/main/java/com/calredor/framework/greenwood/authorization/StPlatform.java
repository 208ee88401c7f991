/*
 * Implements the platform that signs in with e-mail and password instead of an external SDK. The
 * credentials live as a JSON string in AuthorizationHelper: authorize() copies them from the
 * activity, when it holds any, into that store and then hands the listener a token built from the
 * stored string, while logout() empties it. initialize() and onCreate() must run before
 * authorize(), since they supply the listener and the helper it uses.
 */
package com.calredor.framework.greenwood.authorization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calredor.framework.greenwood.utils.JsonUtils;

/**
 * Статер-платформа
 */
public class StPlatform implements IPlatform {

    private PlatformSdkController.ITokenListener mTokenListener;
    private AuthorizationHelper mAuthHelper;

    public static boolean isTokenValid(AuthorizationHelper helper) {
        // Any non-empty stored string counts as valid; logout stores an empty one, so the data
        // reads as invalid afterwards.
        return !TextUtils.isEmpty(helper.getStPlatformData());
    }

    public static IToken getToken(AuthorizationHelper helper) {
        return new StToken(helper.getStPlatformData());
    }

    /**
     * Удаляет из сохраненных данных информацию для регистрации, оставляя только почту и пароль.
     */
    public static void clearRegisterDataAndSaveToken(AuthorizationHelper helper) {
        StPlatformData originData = JsonUtils.fromJson(helper.getStPlatformData(), StPlatformData.class);
        // The two-argument constructor leaves registrationInfo null, so the rewritten data no
        // longer reports isForRegistration.
        StPlatformData cleanData = new StPlatformData(originData.email, originData.password);
        helper.setStPlatformData(cleanData);
    }

    @Override
    public void initialize(PlatformSdkController.ITokenListener tokenListener) {
        mTokenListener = tokenListener;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedState) {
        mAuthHelper = AuthorizationHelper.obtainHelper(activity);
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void authorize(Activity activity) {
        if (activity instanceof IStPlatformDataHolder) {
            StPlatformData stPlatformData = ((IStPlatformDataHolder) activity).getStPlatformData();
            // If the activity is not a data holder, the previously stored data is used unchanged.
            mAuthHelper.setStPlatformData(stPlatformData);
        }
        if (mTokenListener != null) {
            mTokenListener.onStartRetrieveToken();
            // The token is built from what the helper returns, so it reflects any data just stored
            // above.
            mTokenListener.onTokenReceived(new StToken(mAuthHelper.getStPlatformData()));
        }
    }

    @Override
    public void logout(Activity activity) {
        AuthorizationHelper
                .obtainHelper(activity)
                .setStPlatformData("");
    }

    @Override
    public PlatformType getType() {
        return PlatformType.ST;
    }

    @Override
    public ShareHelper getShareHolder(Activity activity, AuthorizationHelper.Options options) {
        // This platform has no share support, so callers always get null here.
        return null;
    }
}
