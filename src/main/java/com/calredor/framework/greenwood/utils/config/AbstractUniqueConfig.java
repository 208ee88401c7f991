/*
 * Extends AbstractConfig so every preferences key passes through generateUniqueKey and loading
 * depends on canInitData. mDataInitialized records whether the last reload really read from the
 * preferences. saveConfig writes only in that case, so defaults held before keys are available
 * never overwrite stored values. Lists of strings are kept as JSON arrays inside String fields.
 */
package com.calredor.framework.greenwood.utils.config;

import android.content.Context;

import com.calredor.framework.greenwood.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Config whose keys are stored under generateUniqueKey(key), for example once per user. Stored
 * values are loaded only when canInitData() is true at the first access, or later by initData();
 * until then the fields hold their defaults and saveConfig writes nothing.
 */
public abstract class AbstractUniqueConfig extends AbstractConfig {

    /**
     * Set from canInitData on every reload. False means the map holds only defaults.
     */
    private boolean mDataInitialized;

    public AbstractUniqueConfig(Context context) {
        super(context);
    }

    /**
     * @return the name under which the field key is stored
     */
    protected abstract String generateUniqueKey(String key);

    /**
     * @return true once generateUniqueKey can produce keys
     */
    protected abstract boolean canInitData();

    /**
     * Drops the values in memory and loads them again under the current unique keys, if
     * canInitData() allows.
     */
    protected void initData() {
        // Call this once canInitData turns true. A fresh map replaces the old one, so changes made
        // in memory and not yet saved are dropped.
        reloadSettingsMap();
    }

    @Override
    void loadConfig(SettingsMap settingsMap) {
        // The flag is refreshed on every reload, so a later reload can turn it back to false.
        mDataInitialized = canInitData();
        if (mDataInitialized) {
            super.loadConfig(settingsMap);
        }
    }

    @Override
    String getPreferencesKey(String key) {
        return generateUniqueKey(key);
    }

    @Override
    public void saveConfig() {
        // getSettingsMap makes the first load attempt when none has been made yet.
        getSettingsMap();
        if (mDataInitialized) {
            super.saveConfig();
        }
    }

    /**
     * Adds the value to the list kept as a JSON array in the String field key.
     *
     * @return false when the value is in the list already
     */
    protected boolean addToList(String key, String value) {
        // The list is a copy, so a duplicate changes nothing. For a stored ["a"], adding "b" sets
        // ["a","b"], which stays in memory until saveConfig runs.
        List<String> list = extractList(key);
        if (list.contains(value)) {
            return false;
        }
        list.add(value);
        // Returns false when the key is not a String field, even though the list was built.
        return setField(getSettingsMap(), key, JsonUtils.toJson(list));
    }

    /**
     * @return a modifiable copy of the list in the String field key; empty when nothing is stored
     */
    protected List<String> extractList(String key) {
        String[] values = JsonUtils.fromJson(getStringField(getSettingsMap(), key), String[].class);
        // Arrays.asList is fixed-size, so it is copied into an ArrayList that add can grow.
        return values != null ? new ArrayList<String>(Arrays.asList(values)) : new ArrayList<String>();
    }
}
