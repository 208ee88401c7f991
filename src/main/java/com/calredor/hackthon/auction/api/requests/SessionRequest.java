/*
 * Base for session.start calls, which expect a SessionResponse. The constructor gathers device
 * details into fields: platform, locale, device id, device type, OS version, phone or tablet
 * format, app version and build type. The static context must be injected before any instance is
 * built, because the constructor reads it for the device id and the format. The constructor also
 * calls the abstract getPlatform before any subclass constructor has run, so overrides must not
 * rely on their own fields.
 */
package com.calredor.hackthon.auction.api.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.calredor.framework.greenwood.api.ApiRequestAuthType;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.hackthon.auction.api.response.SessionResponse;

import java.util.Locale;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Авторизация ID в сервисе. Обязательная для всех запросов общая информация об устройстве
 */
public abstract class SessionRequest extends FatwoodApiRequest<SessionResponse> {
    @Override
    public String getMethodName() {
        return "session.start";
    }

    @Override
    public Class<SessionResponse> getResponseClass() {
        return SessionResponse.class;
    }
    /**
     * Платформа
     */
    private final String platform;
    /**
     * Расшифровка формата: language_country.encoding
     */
    private String locale;
    /**
     * Идентификатор устройства
     */
    private String deviceId;
    /**
     * Тип устройства
     */
    private String deviceType;
    /**
     * Версия системы
     */
    private String deviceOsVersion;
    /**
     * Формат устройства
     */
    private String deviceFormat;
    /**
     * Версия приложения
     */
    private String appVersion;
    /**
     * Fixed to release by the constructor, just as appVersion is fixed to a constant string there.
     */
    private String buildType;

    /**
     * Private preferences file that keeps the random id getDeviceId creates when no other source
     * yields one.
     */
    private static final String PREFS = "com.calredor.framework.device_prefs";
    private static final String CONFIG_DEVICE_ID = "com.calredor.framework.device_id";
    private static final String FROYO_BUG_DUPLICATED_ID = "9774d56d682e549c";


    /**
     * Filled in by SessionRequest$$StaticInjection; until that runs it is null, and building an
     * instance then throws NullPointerException inside getDeviceId.
     */
    @Inject
    static Context context;


    public SessionRequest() {
        this.platform = this.getPlatform();
        this.locale = this.getLocale();
        this.deviceId = this.getDeviceId(SessionRequest.context);
        this.deviceType = "android";
        this.deviceOsVersion = this.getDeviceOsVersion();
        this.deviceFormat = isTablet(SessionRequest.context) ? "tablet" : "phone";
        this.appVersion = "1.0.1";
        this.buildType = "release";

    }

    @Override
    public ApiRequestAuthType getAuthType() {
        return ApiRequestAuthType.AUTHORIZATION;
    }

    /**
     * Appends .utf8 to the default locale's toString, so en_US becomes en_US.utf8, matching the
     * language_country.encoding form documented on the locale field.
     */
    static String getLocale() {
        return Locale.getDefault().toString() + ".utf8";
    }

    /**
     * Takes the first non-empty id from these sources in order: ANDROID_ID, then the Wi-Fi MAC
     * address, then an id saved in PREFS, then a fresh random one that is saved for later calls.
     * The later sources are tried only when ANDROID_ID is empty or equals the duplicated value.
     */
    static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fall back when ANDROID_ID is empty or the known duplicated value
        if (TextUtils.isEmpty(deviceId) || deviceId.equals(FROYO_BUG_DUPLICATED_ID)) {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            deviceId = wm.getConnectionInfo().getMacAddress();

            // Reached only when the MAC address is empty; reading back an id generated earlier
            // keeps the result stable across launches.
            if (TextUtils.isEmpty(deviceId)) {
                SharedPreferences confPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                deviceId = confPrefs.getString(CONFIG_DEVICE_ID, "");
            }
            if (TextUtils.isEmpty(deviceId)) {
                // Gives gen followed by a 36-character UUID string; apply writes to disk
                // asynchronously, so the id is returned at once while the save finishes in the
                // background.
                deviceId = "gen" + UUID.randomUUID();
                SharedPreferences settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(CONFIG_DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * Yields a string such as Android 4.4.2; Build/ followed by the product name.
     */
    protected static String getDeviceOsVersion() {
        return "Android " + Build.VERSION.RELEASE + "; Build/" + Build.PRODUCT;
    }

    /**
     * Masks the size bits of screenLayout; the large size class or any bigger one counts as a
     * tablet, and anything smaller as a phone.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Its value is stored in the platform field; because the constructor calls it, an
     * implementation should return a constant, as the VK and FB subclasses do.
     */
    protected abstract String getPlatform();
}
