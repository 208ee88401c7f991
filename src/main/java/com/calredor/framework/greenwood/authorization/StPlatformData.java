/*
 * Plain holder for the e-mail, password and optional registration info that StPlatform stores as
 * JSON; registration mode is inferred solely from whether registrationInfo is non-empty.
 */
package com.calredor.framework.greenwood.authorization;

import android.text.TextUtils;

/**
 * Создана специально под Старт-платформу, чтобы передавать пользовательские данные.
 */
public class StPlatformData {
    public String email;
    public String password;
    public String registrationInfo;

    public StPlatformData(String email, String password, String registrationInfo) {
        this.email = email;
        this.password = password;
        this.registrationInfo = registrationInfo;
    }

    public StPlatformData(String email, String password) {
        this(email, password, null);
    }

    public boolean isForRegistration() {
        // Null and empty both mean a plain sign-in rather than a registration.
        return !TextUtils.isEmpty(registrationInfo);
    }
}
