/*
 * Keeps per-user settings in the config_user preferences: a cached profile, the balance, invited
 * contacts and a viewed-users count. generateUniqueKey appends the signed-in user's unique key to
 * a key. Loading waits for authorization: canInitData injects dependencies and checks mAuthHelper,
 * and onAuthorized triggers initData afterwards. Most writers save right after changing the
 * settings map.
 */
package com.calredor.hackthon.auction.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.calredor.framework.greenwood.DependenciesGraph;
import com.calredor.framework.greenwood.authorization.AuthorizationHelper;
import com.calredor.framework.greenwood.utils.JsonUtils;
import com.calredor.framework.greenwood.utils.config.AbstractConfig;
import com.calredor.framework.greenwood.utils.config.AbstractUniqueConfig;
import com.calredor.hackthon.auction.api.response.Profile;

import java.util.List;

import javax.inject.Inject;

public class UserConfig extends AbstractUniqueConfig {

    private static final String CONFIG_KEY = "config_user";
    private static final String PROFILE_CACHE = "config_profile_cache";
    private static final String INVITED_CONTACTS_LIST = "config_invited_contacts_list";
    private static final String VIEWED_USERS_COUNT = "config_viewed_users_count";
    private static final String BALANCE = "config_balance";

    @Inject
    AuthorizationHelper mAuthHelper;

    public UserConfig(Context context) {
        super(context);
    }

    @Override
    protected boolean canInitData() {
        // Injection happens here because mAuthHelper has no initializer and stays null until
        // DependenciesGraph fills it, yet it is needed for this check.
        DependenciesGraph.getInstance().inject(this);
        return mAuthHelper.isAuthorized();
    }

    public void onAuthorized() {
        initData();
    }

    @Override
    protected String generateUniqueKey(String key) {
        // Example: key config_balance with user key u1 becomes config_balance@u1, so each account
        // has its own entries.
        return key + "@" + mAuthHelper.getUniqueUserKey();
    }

    @Override
    protected void fillSettingsMap(final SettingsMap settingsMap) {
        addField(settingsMap, PROFILE_CACHE, "");
        addField(settingsMap, INVITED_CONTACTS_LIST, "");
        addField(settingsMap, VIEWED_USERS_COUNT, 0);
        addField(settingsMap, BALANCE, "");
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(CONFIG_KEY, Context.MODE_PRIVATE);
    }

    public boolean setProfileCache(Profile profile) {
        // Returns only the profile write's result. The balance is also copied into its own entry
        // through setBalance, which saves as well.
        boolean res = setField(getSettingsMap(), PROFILE_CACHE, profile.toString());
        setBalance(new Profile.Balance(profile.getBalance()));
        saveConfig();
        return res;
    }

    public Profile getProfile() {
        return JsonUtils.fromJson(getStringField(getSettingsMap(), PROFILE_CACHE), Profile.class);
    }

    public boolean addInvitedUsersIds(String userId) {
        // Saves only when addToList reports that the id was added.
        boolean result = addToList(INVITED_CONTACTS_LIST, userId);
        if (result) {
            saveConfig();
        }
        return result;
    }

    public boolean setBalance(Profile.Balance balance) {
        boolean result = false;
        if (balance != null) {
            result = setField(getSettingsMap(), BALANCE, balance.toString());
            saveConfig();
        }
        return result;
    }

    public Profile.Balance getBalance() {
        Profile.Balance result = JsonUtils.fromJson(getStringField(getSettingsMap(), BALANCE), Profile.Balance.class);
        // When the stored string parses to null, a zero balance is returned instead.
        if (result == null) {
            result = new Profile.Balance(0);
        }
        return result;
    }

    public List<String> getInvitedUsersIds() {
        return extractList(INVITED_CONTACTS_LIST);
    }

    public int getViewedDatingUsersCount() {
        return getIntegerField(getSettingsMap(), VIEWED_USERS_COUNT);
    }

    public boolean incViewedDatingUsersCount() {
        boolean result = false;
        SettingsMap settingsMap = getSettingsMap();
        // Reads and writes the same map, so a count of 4 becomes 5, and the save happens only if
        // setField reports success. At Integer.MAX_VALUE the int addition wraps to
        // Integer.MIN_VALUE.
        if (setField(settingsMap, VIEWED_USERS_COUNT, getIntegerField(settingsMap, VIEWED_USERS_COUNT) + 1)) {
            saveConfig();
            result = true;
        }
        return result;
    }
}
