/*
 * Sends activity lifecycle events to a fixed list of IPlatform instances and routes authorize and
 * logout to the platform whose getType matches. The constructor initializes every platform with
 * the same ITokenListener, so all of them report through one channel. onCreate must precede
 * onResume, since onResume reads the stored platform type through the helper obtained in onCreate.
 * It then re-runs authorize for that type unless it is UNKNOWN. The static helpers build a new
 * platform or fetch the current token by type without needing an instance.
 */
package com.calredor.framework.greenwood.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Сборник методов сдк для авторизации сокнет
 */
class PlatformSdkController {

    private List<IPlatform> mPlatforms;
    private AuthorizationHelper mAuthHelper;

    public PlatformSdkController(ITokenListener tokenListener, List<IPlatform> platforms) {
        // Copies the list, so later changes to the caller's list do not affect which platforms
        // receive events.
        mPlatforms = new ArrayList<IPlatform>(platforms);
        for (IPlatform platform : mPlatforms) {
            platform.initialize(tokenListener);
        }
    }

    /**
     * Передать событие onCreate всем платформам
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mAuthHelper = AuthorizationHelper.obtainHelper(activity);
        for (IPlatform platform : mPlatforms) {
            platform.onCreate(activity, savedInstanceState);
        }
    }

    public void onResume(Activity activity) {
        for (IPlatform platform : mPlatforms) {
            platform.onResume(activity);
        }
        // On each resume with a chosen platform, authorization runs again, for example when
        // returning from a login screen.
        PlatformType platformType = mAuthHelper.getAuthPlatformType();
        if (platformType != PlatformType.UNKNOWN){
            authorize(activity, platformType);
        }
    }

    public void onPause(Activity activity) {
        for (IPlatform platform : mPlatforms) {
            platform.onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (IPlatform platform : mPlatforms) {
            platform.onDestroy(activity);
        }
    }

    /**
     * Передать событие onActivityResult всем платформам
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (IPlatform platform : mPlatforms) {
            platform.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void authorize(Activity activity, PlatformType platformType) {
        IPlatform platform = getSocialPlatform(platformType);
        if (platform != null) {
            platform.authorize(activity);
        }
    }

    /**
     * Returns the first platform in list order with that type, or null if none matches.
     */
    private IPlatform getSocialPlatform(PlatformType platformType) {
        for (IPlatform platform : mPlatforms) {
            if (platform.getType().equals(platformType)) {
                return platform;
            }
        }
        return null;
    }

    public void onSaveInstanceState(Bundle outState) {
        for (IPlatform platform : mPlatforms) {
            platform.onSaveInstanceState(outState);
        }
    }

    public void logout(Activity activity, PlatformType platformType){
        getSocialPlatform(platformType).logout(activity);
    }

    /**
     * Returns a new, uninitialised instance, or null for UNKNOWN.
     */
    public static IPlatform createSocialPlatform(PlatformType platformType) {
        switch (platformType) {
            case VK:
                return new VkPlatform();
            case FB:
                return new FbPlatform();
            case ST:
                return new StPlatform();
        }
        return null;
    }


    /**
     * Returns null for UNKNOWN, since no case matches.
     */
    public static IToken getTokenByType(Context context, PlatformType currentPlatformType, AuthorizationHelper authorizationHelper){
        IToken tokenByType = null;
        switch (currentPlatformType){
            case FB:
                tokenByType = FbPlatform.getToken(authorizationHelper);
                break;
            case VK:
                tokenByType = VkPlatform.getToken(context, authorizationHelper);
                break;
            case ST:
                tokenByType = StPlatform.getToken(authorizationHelper);
                break;
        }
        return tokenByType;
    }

    /**
     * Интерфейс для получения токена
     */
    public interface ITokenListener {
        /**
         * Вызывается когда начался процесс по работе с токеном(получение токена и т.п.)
         */
        void onStartRetrieveToken();

        /**
         * Вызывается при получении токена
         *
         * @param token полученный токен
         */
        void onTokenReceived(IToken token);

        /**
         * Вызывается когда что-то пошло не так, и получение токена не удалось
         */
        void onTokenReceiveFailed();
    }
}
