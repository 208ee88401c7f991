/*
 * Persists the social platform the user signed in with and each platform's token data in a private
 * SharedPreferences file through the AbstractConfig settings map. The data is a VK expiry
 * timestamp, a Facebook user id and ST JSON, and the helper answers questions about the current
 * sign-in from it. The stored platform type drives switches in isAuthorized, getPlatform,
 * onAuthorized and cleanTokenAfterAuthError, and getSessionRequest, getUniqueUserKey and
 * getDebugInfo dispatch through PlatformSdkController. startAuthorization opens the configured
 * activity and sets a flag that only stopTryingToAuthorize clears. logout resets the type to
 * UNKNOWN, lets the Application clear its session and restarts authorization. The Application
 * exposes the helper through IAuthorizer, and Options supplies share button resources and the
 * factory that turns a token into a session request.
 */
package com.calredor.framework.greenwood.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.framework.greenwood.utils.JsonUtils;
import com.calredor.framework.greenwood.utils.config.AbstractConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Класс для авторизации пользователя
 */
public class AuthorizationHelper extends AbstractConfig {
    /**
     * Name of the SharedPreferences file opened by getPreferences, so these keys live apart from
     * other configs.
     */
    private static final String CONFIG_KEY = "config_auth";

    /**
     * Keys into the settings map; each setter below calls saveConfig right after writing, so
     * values reach disk immediately.
     */
    private static final String AUTH_PLATFORM_TYPE = "config_auth_platform_type";
    private static final String VK_TOKEN_EXPIRE_TIME = "config_auth_vk_expires_in";
    private static final String FB_TOKEN_USER_ID = "config_auth_fb_user_id";
    private static final String ST_PLATFORM_DATA = "config_auth_st_platform_data";

    /**
     * Created lazily on the first addAuthorizationListener, so null just means nobody registered;
     * onAuthorized checks for that.
     */
    private List<IAuthorizationListener> mAuthorizationListeners;
    /**
     * Set by both startAuthorization overloads and cleared only by stopTryingToAuthorize.
     */
    private boolean mTryingToAuthorize;
    /**
     * Non-null by default, but setOptions can replace it with null, which getSessionRequest checks
     * before use.
     */
    private Options mOptions = new Options();
    /**
     * Activity class launched by both startAuthorization overloads.
     */
    private Class mAuthorizationActivityClass;

    public AuthorizationHelper(Context context, Class authActivityClass) {
        super(context);
        mAuthorizationActivityClass = authActivityClass;
    }

    @Override
    protected void fillSettingsMap(SettingsMap settingsMap) {
        // Defaults for a fresh config: empty strings and 0L; with no stored name
        // getAuthPlatformType finds no matching type and returns UNKNOWN.
        addField(settingsMap, AUTH_PLATFORM_TYPE, "");
        addField(settingsMap, VK_TOKEN_EXPIRE_TIME, 0L);
        addField(settingsMap, FB_TOKEN_USER_ID, "");
        addField(settingsMap, ST_PLATFORM_DATA, "");
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(CONFIG_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Сохраняет выбраную платфому для авторизации
     *
     * @param type тип платформы
     */
    void setAuthPlatformType(PlatformType type) {
        // Stores the enum's short name, for example "vk", rather than the ordinal, and saves at
        // once so the choice survives a restart.
        setField(getSettingsMap(), AUTH_PLATFORM_TYPE, type.getName());
        saveConfig();
    }

    /**
     * @return Выбраный тип приложения для авторизации
     */
    PlatformType getAuthPlatformType() {
        // Any name that matches no PlatformType falls back to UNKNOWN, which isAuthorized treats
        // as not authorized.
        return PlatformType.getTypeByName(getStringField(getSettingsMap(), AUTH_PLATFORM_TYPE));
    }

    /**
     * Запуск процесса авторизации
     */
    public void startAuthorization() {
        Context context = getContext();
        Intent intent = new Intent(context, mAuthorizationActivityClass);
        // The context may not be an Activity, so NEW_TASK is needed to start an activity from it;
        // SINGLE_TOP reuses an instance already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        mTryingToAuthorize = true;
    }

    /**
     * Launched from an Activity's own task, so no extra flags are needed here.
     */
    public void startAuthorization(Activity activity) {
        Intent intent = new Intent(activity, mAuthorizationActivityClass);
        activity.startActivity(intent);
        mTryingToAuthorize = true;
    }

    /**
     * Проверка актуальности токена
     *
     * @return true - пользователь авторизован в соцсети
     */
    public boolean isAuthorized() {
        boolean authorized;
        PlatformType platformType = getAuthPlatformType();
        // VK compares the stored expiry timestamp, FB asks the SDK session and ST reads this
        // helper's stored data; UNKNOWN hits default, logs and returns false.
        switch (platformType) {
            case VK:
                authorized = VkPlatform.isTokenValid(getVkTokenExpiresTimestamp());
                break;
            case FB:
                authorized = FbPlatform.isTokenValid(getContext());
                break;
            case ST:
                authorized = StPlatform.isTokenValid(this);
                break;
            default:
                Debug.error("Wrong platform type!");
                authorized = false;
        }
        return authorized;
    }

    /**
     * Builds the server request that opens a session for the current social token; throws
     * IllegalStateException unless setOptions supplied Options carrying a factory.
     */
    public FatwoodApiRequest getSessionRequest() {
        if (mOptions == null) {
            throw new IllegalStateException("Missing Options in AuthorizationHelper");
        }
        SessionRequestFactory factory = mOptions.getSessionRequestsFactory();
        if (factory == null) {
            throw new IllegalStateException("Missing SessionRequestsFactory in AuthorizationHelper");
        }
        // For UNKNOWN, getTokenByType returns null and that null is what the factory receives.
        IToken token = PlatformSdkController.getTokenByType(getContext(), getAuthPlatformType(), this);
        return factory.createSessionRequest(token);
    }

    public ShareHelper getShareHelper(Activity activity) {
        IPlatform iPlatform = getPlatform();
        // Returns null when the stored type is UNKNOWN; otherwise the ShareHelper comes from a
        // newly created, uninitialised platform object.
        return iPlatform != null ? getPlatform().getShareHolder(activity, mOptions) : null;
    }

    /**
     * Creates a new platform object on every call without calling initialize, so only
     * state-independent methods such as getShareHolder are used on it.
     */
    private IPlatform getPlatform() {
        IPlatform platform;
        PlatformType platformType = getAuthPlatformType();
        switch (platformType) {
            case VK:
                platform = new VkPlatform();
                break;
            case FB:
                platform = new FbPlatform();
                break;
            case ST:
                platform = new StPlatform();
                break;
            default:
                Debug.error("Wrong platform type!");
                platform = null;
        }
        return platform;
    }

    /**
     * Сохранить время когда Vk токен протухнет
     *
     * @param timestamp
     */
    boolean setVkTokenExpiresTimestamp(long timestamp) {
        // Returns setField's result, but saveConfig runs either way.
        boolean res = setField(getSettingsMap(), VK_TOKEN_EXPIRE_TIME, timestamp);
        saveConfig();
        return res;
    }

    /**
     * @return Дату окончания действия ВК токена
     */
    private long getVkTokenExpiresTimestamp() {
        // 0 until setVkTokenExpiresTimestamp is first called, from the fillSettingsMap default.
        return getLongField(getSettingsMap(), VK_TOKEN_EXPIRE_TIME);
    }

    /**
     * Сохранить текущий реальный socialId пользователя в Facebook-сессии
     */
    boolean setFbUserId(String userId) {
        // FbPlatform writes the Graph user id here when a session opens, "unknown" when no user
        // came back, and "" on logout.
        boolean res = setField(getSettingsMap(), FB_TOKEN_USER_ID, userId);
        saveConfig();
        return res;
    }

    /**
     * Получить сохраненный реальный socialId пользователя в Facebook-сессии
     */
    String getFbUserId() {
        return getStringField(getSettingsMap(), FB_TOKEN_USER_ID);
    }

    /**
     * Сохранить json с данными для обновления токена
     *
     * @param stData - json в строковом виде
     */
    boolean setStPlatformData(String stData) {
        // Passing an empty string clears the data, as cleanTokenAfterAuthError does.
        boolean result = setField(getSettingsMap(), ST_PLATFORM_DATA, stData);
        saveConfig();
        return result;
    }

    boolean setStPlatformData(StPlatformData stData) {
        // Serialises the object with JsonUtils and stores the resulting string.
        return setStPlatformData(JsonUtils.toJson(stData));
    }

    String getStPlatformData() {
        return getStringField(getSettingsMap(), ST_PLATFORM_DATA);
    }

    /**
     * Логаут
     *
     * @param activity
     */
    public void logout(Activity activity) {
        // The platform object is created fresh, so its logout acts on SDK-level state; for UNKNOWN
        // createSocialPlatform returns null and this step is skipped.
        IPlatform socialPlatform = PlatformSdkController.createSocialPlatform(getAuthPlatformType());
        if (socialPlatform != null) {
            socialPlatform.logout(activity);
        }
        // Resetting the type before restarting authorization means the new authorization screen
        // and PlatformSdkController.onResume see no previous platform.
        setAuthPlatformType(PlatformType.UNKNOWN);
        // Session data is cleared only when the Application implements IUserSessionCleaner.
        if (activity.getApplicationContext() instanceof IUserSessionCleaner) {
            ((IUserSessionCleaner) activity.getApplicationContext()).clearUserSession();
        }
        // Opens the authorization screen, then finishes the calling activity so it is not left
        // underneath.
        startAuthorization(activity);
        activity.finish();
    }

    /**
     * Возвращает ключ, характеризующий пользователя однозначно
     *
     * @return Ключ
     * @throws IllegalStateException
     */
    public String getUniqueUserKey() throws IllegalStateException {
        // Key format is type name, '@', social id, for example "fb@12345".
        IToken token = PlatformSdkController.getTokenByType(getContext(), getAuthPlatformType(), this);
        return token.getPlatformType().getName() + '@' + token.getSocialId();
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addAuthorizationListener(IAuthorizationListener listener) {
        if (mAuthorizationListeners == null) {
            mAuthorizationListeners = new ArrayList<IAuthorizationListener>();
        }
        mAuthorizationListeners.add(listener);
    }

    /**
     * Уведомляет о том, что авторизация прошла успешно
     */
    public void onAuthorized() {
        // Listeners run in registration order, before the ST-specific step below.
        if (mAuthorizationListeners != null) {
            for (IAuthorizationListener authorizationListener : mAuthorizationListeners) {
                authorizationListener.onAuthorized();
            }
        }

        switch (getAuthPlatformType()) {
            case ST:
                // Only ST needs a post-authorization step: StPlatform clears its registration data
                // and saves the token.
                StPlatform.clearRegisterDataAndSaveToken(this);
                break;
            default:
                break;
        }
    }

    /**
     * ST refresh data is wiped first; every type is then reset to UNKNOWN, so isAuthorized returns
     * false afterwards.
     */
    public void cleanTokenAfterAuthError() {
        switch (getAuthPlatformType()) {
            case ST:
                setStPlatformData("");
                break;
            default:
                //NOP
                break;
        }
        setAuthPlatformType(PlatformType.UNKNOWN);
    }

    /**
     * Отключить попытки авторизоваться автоматически, после того как все колбэки будут вызваны
     */
    public void stopTryingToAuthorize() {
        // Only changes the flag; nothing already started is stopped.
        mTryingToAuthorize = false;
    }

    public boolean isTryingToAutorize() {
        return mTryingToAuthorize;
    }

    /**
     * interface для получения exact object from Application.
     */
    public static interface IAuthorizer {

        /**
         * Logout method contains logout procedure for each social platforms.
         *
         * @param activity activity.
         */
        void logout(Activity activity);

        /**
         * Getter for AuthorizationHelper.
         *
         * @return exact AuthorizationHelper
         */
        AuthorizationHelper getHelper();
    }


    /**
     * Notified from onAuthorized.
     */
    public static interface IAuthorizationListener {
        void onAuthorized();
    }

    /**
     * Optional interface for the Application, checked by logout.
     */
    public interface IUserSessionCleaner {
        void clearUserSession();
    }

    /**
     * Replaces all options including the session request factory; null makes getSessionRequest
     * throw.
     */
    public void setOptions(Options options) {
        mOptions = options;
    }

    /**
     * @return Строку с информацией об авторизованом пользователе
     */
    public String getDebugInfo() {
        // Result looks like "fb: 12345" followed by a blank line and "SocialToken: " plus the
        // access token, since PlatformType.toString returns its short name.
        PlatformType platformType = getAuthPlatformType();
        IToken token = PlatformSdkController.getTokenByType(getContext(), platformType, this);
        return String.format("%s: %s\n\nSocialToken: %s", token.getPlatformType().toString(), token.getSocialId(),
                token.getAccessToken());
    }

    /**
     * Returns null when the Application does not implement IAuthorizer; FbPlatform.logout checks
     * for this.
     */
    public static AuthorizationHelper obtainHelper(Context context) {
        Context appContext = context.getApplicationContext();
        return (appContext instanceof AuthorizationHelper.IAuthorizer) ? ((AuthorizationHelper.IAuthorizer) appContext).getHelper()
                : null;
    }

    public static class Options {
        /**
         * Map platform types to resource ids; lookups for types never added return 0.
         */
        private HashMap<PlatformType, Integer> mShareButtonsBackgrounds = new HashMap<PlatformType, Integer>();
        private HashMap<PlatformType, Integer> mShareButtonsTexts = new HashMap<PlatformType, Integer>();
        private SessionRequestFactory mFactory;

        /**
         * Builder style: returns this so calls can be chained.
         */
        public Options addShareButtonBackground(PlatformType type, int background) {
            mShareButtonsBackgrounds.put(type, background);
            return this;
        }

        public Options addShareButtonText(PlatformType type, int text) {
            mShareButtonsTexts.put(type, text);
            return this;
        }

        public Options addSessionRequestFactory(SessionRequestFactory factory) {
            mFactory = factory;
            return this;
        }

        public SessionRequestFactory getSessionRequestsFactory() {
            return mFactory;
        }

        /**
         * Returns 0 when no text was registered for the type.
         */
        public int getShareButtonsTexts(PlatformType type) {
            Integer result = mShareButtonsTexts.get(type);
            return result != null ? result : 0;
        }

        public int getShareButtonBackground(PlatformType type) {
            Integer result = mShareButtonsBackgrounds.get(type);
            return result != null ? result : 0;
        }
    }

    public static interface SessionRequestFactory {
        FatwoodApiRequest createSessionRequest(IToken iToken);
    }
}
