/*
 * Keeps typed settings in a SettingsMap that mirrors a SharedPreferences store. Subclasses declare
 * keys with defaults, and the map is built lazily on first access and read with each default's
 * type. Values are edited in memory through setField and the typed getters, and are persisted only
 * when saveConfig runs. The default value is the only type information, so loadConfig, saveConfig
 * and setField all dispatch on it, and a key keeps the same Java type in memory and on disk.
 * getPreferencesKey is the single hook for renaming keys and is used for both reading and writing.
 */
package com.calredor.framework.greenwood.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings kept in the SharedPreferences that getPreferences returns. Subclasses declare their
 * fields with defaults in fillSettingsMap; the values are read from the preferences on the first
 * getSettingsMap call, changed in memory by setField and written back by saveConfig.
 */
public abstract class AbstractConfig {

    private final Context mContext;
    /**
     * Null until the first getSettingsMap call. Every reload replaces it whole, so a reference to
     * an older map goes stale.
     */
    private SettingsMap mSettingsMap;

    public AbstractConfig(Context context) {
        mContext = context;
    }

    /**
     * Declares every field with addField; a field's default also fixes its type (String, Long or
     * Integer).
     */
    protected abstract void fillSettingsMap(SettingsMap settingsMap);

    protected abstract SharedPreferences getPreferences();

    protected Context getContext() {
        return mContext;
    }

    protected SettingsMap getSettingsMap() {
        // Every typed accessor goes through here, so the preferences are read only once unless
        // reloadSettingsMap runs again.
        if (mSettingsMap == null) {
            reloadSettingsMap();
        }
        return mSettingsMap;
    }

    /**
     * Builds the map anew from the defaults and then loads the stored values over them.
     */
    void reloadSettingsMap() {
        SettingsMap settingsMap = new SettingsMap();
        fillSettingsMap(settingsMap);
        // Assigned before loading, so a getSettingsMap call made during loading gets this map
        // instead of recursing into another reload.
        mSettingsMap = settingsMap;
        loadConfig(settingsMap);
    }

    /**
     * Reads every field from the preferences, with the default's type; a missing key keeps the
     * default.
     */
    void loadConfig(SettingsMap settingsMap) {
        SharedPreferences preferences = getPreferences();
        for (Map.Entry<String, SettingsMap.Field> entry : settingsMap.mFields.entrySet()) {
            String prefKey = getPreferencesKey(entry.getKey());
            SettingsMap.Field field = entry.getValue();
            // Long is tested before Integer. The stored type must match the default's type,
            // because SharedPreferences getters throw ClassCastException when a key holds a
            // different type.
            if (field.mDefaultValue instanceof Long) {
                field.mValue = preferences.getLong(prefKey, (Long) field.mDefaultValue);
            } else if (field.mDefaultValue instanceof Integer) {
                field.mValue = preferences.getInt(prefKey, (Integer) field.mDefaultValue);
            } else {
                // Any default that is neither a Long nor an Integer, including null, is read as a
                // String.
                field.mValue = preferences.getString(prefKey, (String) field.mDefaultValue);
            }
        }
    }

    /**
     * Name under which a field is stored in the preferences.
     */
    String getPreferencesKey(String key) {
        // With this identity mapping, a subclass that does not override it stores each field under
        // its own key.
        return key;
    }

    /**
     * Writes every field of the map to the preferences.
     */
    public void saveConfig() {
        // One editor collects every field, so all values are written together in a single apply.
        SharedPreferences.Editor editor = getPreferences().edit();
        // This goes through getSettingsMap, so saving before any access first loads the stored
        // values and then writes them straight back.
        for (Map.Entry<String, SettingsMap.Field> entry : getSettingsMap().mFields.entrySet()) {
            String prefKey = getPreferencesKey(entry.getKey());
            Object value = entry.getValue().mValue;
            // The value's own type picks the put method. setField accepts only values matching the
            // default's type, so what is written here matches what loadConfig reads back.
            if (value instanceof Long) {
                editor.putLong(prefKey, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(prefKey, (Integer) value);
            } else {
                // A null string removes the key, so it reads back as the default.
                editor.putString(prefKey, (String) value);
            }
        }
        // apply updates memory at once, writes to disk asynchronously, and reports no failure.
        editor.apply();
    }

    protected void addField(SettingsMap settingsMap, String key, String defaultValue) {
        // Meant to be called from fillSettingsMap. Adding the same key twice replaces the first
        // field with a fresh one holding the new default.
        settingsMap.put(key, defaultValue);
    }

    protected void addField(SettingsMap settingsMap, String key, long defaultValue) {
        // The long is boxed to Long, which makes this a long field for loading, saving and
        // setting.
        settingsMap.put(key, defaultValue);
    }

    protected void addField(SettingsMap settingsMap, String key, int defaultValue) {
        settingsMap.put(key, defaultValue);
    }

    /**
     * @return false when the key was not added with a String default
     */
    protected boolean setField(SettingsMap settingsMap, String key, String value) {
        // String.class.isInstance is false for null, so a field declared with a null String
        // default refuses every set.
        return settingsMap.set(key, String.class, value);
    }

    /**
     * @return false when the key was not added with a long default
     */
    protected boolean setField(SettingsMap settingsMap, String key, long value) {
        return settingsMap.set(key, Long.class, value);
    }

    /**
     * @return false when the key was not added with an int default
     */
    protected boolean setField(SettingsMap settingsMap, String key, int value) {
        return settingsMap.set(key, Integer.class, value);
    }

    /**
     * @return the value, or null for a key that is not a String field
     */
    protected String getStringField(SettingsMap settingsMap, String key) {
        Object value = settingsMap.get(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * @return the value, or 0 for a key that is not a long field
     */
    protected long getLongField(SettingsMap settingsMap, String key) {
        Object value = settingsMap.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    /**
     * @return the value, or 0 for a key that is not an int field
     */
    protected int getIntegerField(SettingsMap settingsMap, String key) {
        Object value = settingsMap.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * Field key -> current value and its default, in the order the fields were added.
     */
    public static class SettingsMap {
        /**
         * LinkedHashMap keeps declaration order, so loading and saving walk the fields in the
         * order fillSettingsMap added them.
         */
        private final Map<String, Field> mFields = new LinkedHashMap<String, Field>();

        private void put(String key, Object defaultValue) {
            mFields.put(key, new Field(defaultValue));
        }

        private boolean set(String key, Class<?> type, Object value) {
            Field field = mFields.get(key);
            // The type check uses the default, not the current value, because the current value
            // may have been set to null.
            if (field == null || !type.isInstance(field.mDefaultValue)) {
                return false;
            }
            field.mValue = value;
            return true;
        }

        private Object get(String key) {
            Field field = mFields.get(key);
            return field != null ? field.mValue : null;
        }

        private static class Field {
            /**
             * Fixed when the field is declared, and it decides the field's type everywhere.
             */
            private final Object mDefaultValue;
            /**
             * Starts equal to the default and is overwritten by loadConfig and set.
             */
            private Object mValue;

            private Field(Object defaultValue) {
                mDefaultValue = defaultValue;
                mValue = defaultValue;
            }
        }
    }
}
