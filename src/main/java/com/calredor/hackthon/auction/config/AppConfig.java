/*
 * Stores app-wide settings in the config_app shared preferences: share and invite texts, a device
 * id, a language list, purchasable Google Play products and a typing timeout. Every key is
 * config_app plus a suffix, for example config_app_invite_text, and fillSettingsMap supplies each
 * key's default. Setters write into the settings map and return this for chaining. The language
 * map and product array are kept as JSON strings and parsed back on each read.
 */
package com.calredor.hackthon.auction.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calredor.framework.greenwood.utils.JsonUtils;
import com.calredor.framework.greenwood.utils.config.AbstractConfig;
import com.calredor.hackthon.auction.api.response.GooglePlayProduct;

import java.util.HashMap;

public class AppConfig extends AbstractConfig {

    private static final String CONFIG_KEY = "config_app";
    private static final String INVITE_TEXT = CONFIG_KEY + "_invite_text";
    private static final String SHARE_TEXT = CONFIG_KEY + "_share_text";
    private static final String SHARE_LINK = CONFIG_KEY + "_share_link";
    private static final String SHARE_IMG_LINK = CONFIG_KEY + "_share_img_link";
    private static final String DEVICE_ID = CONFIG_KEY + "_device_id";
    private static final String LANGUAGES = CONFIG_KEY + "_available_languages";
    private static final String GP_PRODUCTS = CONFIG_KEY + "_google_play_products";
    private static final String TYPING_TIMEOUT = CONFIG_KEY + "_typing_timeout";

    public AppConfig(Context context) {
        super(context);
    }

    @Override
    protected void fillSettingsMap(final SettingsMap settingsMap) {
        // The text, list and JSON fields default to empty strings, which the language and product
        // getters treat as nothing stored. The typing timeout defaults to 3000.
        addField(settingsMap, INVITE_TEXT, "");
        addField(settingsMap, SHARE_TEXT, "");
        addField(settingsMap, SHARE_LINK, "");
        addField(settingsMap, SHARE_IMG_LINK, "");
        addField(settingsMap, DEVICE_ID, "");
        addField(settingsMap, LANGUAGES, "");
        addField(settingsMap, GP_PRODUCTS, "");
        addField(settingsMap, TYPING_TIMEOUT, 3000);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(CONFIG_KEY, Context.MODE_PRIVATE);
    }


    /**
     * None of the setters here calls saveConfig; they only change the settings map.
     */
    public AppConfig setInviteText(String inviteText) {
        setField(getSettingsMap(), INVITE_TEXT, inviteText);
        return this;
    }

    public String getInviteText() {
        return getStringField(getSettingsMap(), INVITE_TEXT);
    }

    public AppConfig setShareText(String shareText) {
        setField(getSettingsMap(), SHARE_TEXT, shareText);
        return this;
    }

    public String getShareText() {
        return getStringField(getSettingsMap(), SHARE_TEXT);
    }

    public AppConfig setShareLink(String shareLink) {
        setField(getSettingsMap(), SHARE_LINK, shareLink);
        return this;
    }

    public String getShareLink() {
        return getStringField(getSettingsMap(), SHARE_LINK);
    }

    public AppConfig setShareImgLink(String shareImgLink) {
        setField(getSettingsMap(), SHARE_IMG_LINK, shareImgLink);
        return this;
    }

    public String getShareImgLink() {
        return getStringField(getSettingsMap(), SHARE_IMG_LINK);
    }

    public AppConfig setDeviceId(String deviceId) {
        setField(getSettingsMap(), DEVICE_ID, deviceId);
        return this;
    }

    public String getDeviceId() {
        return getStringField(getSettingsMap(), DEVICE_ID);
    }

    public AppConfig setTypingTimeout(int value) {
        setField(getSettingsMap(), TYPING_TIMEOUT, value);
        return this;
    }

    public int getTypingTimeout() {
        return getIntegerField(getSettingsMap(), TYPING_TIMEOUT);
    }

    public AppConfig setAvailableLanguages(HashMap<String, String> languages) {
        // A null or empty map is ignored, leaving the previously stored languages in place rather
        // than clearing them.
        if (languages != null && !languages.isEmpty()) {
            String strLanguages = JsonUtils.toJson(languages);
            setField(getSettingsMap(), LANGUAGES, strLanguages);
        }
        return this;
    }

    public HashMap getAvailableLanguages() {
        String strLanguages = getStringField(getSettingsMap(), LANGUAGES);
        // Returns null when nothing is stored. Otherwise the JSON is parsed as a raw HashMap, so
        // callers get an unchecked map.
        return !TextUtils.isEmpty(strLanguages) ? JsonUtils.fromJson(strLanguages, HashMap.class) : null;
    }

    public AppConfig setGooglePlayProducts(GooglePlayProduct[] products) {
        // A null array is ignored. An empty array is still written, so it replaces any earlier
        // product list.
        if (products != null) {
            setField(getSettingsMap(), GP_PRODUCTS, JsonUtils.toJson(products));
        }
        return this;
    }

    public GooglePlayProduct[] getGooglePlayProducts() {
        String strProducts = getStringField(getSettingsMap(), GP_PRODUCTS);
        // An empty stored string yields GooglePlayProduct.createEmptyProductList instead of null.
        // The buy dialog passes the result straight into its adapter.
        return !TextUtils.isEmpty(strProducts)
                ? JsonUtils.fromJson(strProducts, GooglePlayProduct[].class)
                : GooglePlayProduct.createEmptyProductList();
    }
}
