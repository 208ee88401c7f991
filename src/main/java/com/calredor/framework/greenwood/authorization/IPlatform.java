package com.calredor.framework.greenwood.authorization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Adapter for one platform SDK. PlatformSdkController forwards activity lifecycle to every
 * instance. initialize must run before other calls.
 */
interface IPlatform {

    void initialize(PlatformSdkController.ITokenListener tokenListener);

    void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     * Передать событие onResume в SDK платформы
     */
    void onResume(Activity activity);

    /**
     * Передать событие onPause в SDK платформы
     */
    void onPause(Activity activity);

    /**
     * Передать событие onSaveInstanceState в SDK платформы
     */
    public void onSaveInstanceState(Bundle outState);

    /**
     * Called for every platform; implementations may do nothing.
     */
    public void onDestroy(Activity activity);

    /**
     * Передать событие onActivityResult в SDK платформы
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Запуск авторизации
     *
     * @param activity
     */
    void authorize(Activity activity);

    /**
     * Must also work on an uninitialized instance, since AuthorizationHelper.logout creates a
     * fresh one.
     */
    void logout(Activity activity);

    /**
     * Возвращает ссылку на текущий тип платформы
     */
    PlatformType getType();

    ShareHelper getShareHolder(Activity activity, AuthorizationHelper.Options options);
}
