package com.common.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values, kept in one preferences file.
 */
public class SharedPreferenceUtil {

    private static final String FILE_NAME = "common_sdk";

    private static SharedPreferences getSp(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves a String, Long, Integer or Boolean; null removes the key.
     */
    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * The stored value when it has the default's type, otherwise the default. (A key such as
     * token_expire may hold a String or a Long.)
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        Object stored = getSp(context).getAll().get(key);
        if (stored == null) {
            return defaultValue;
        }
        if (defaultValue == null || defaultValue.getClass().isInstance(stored)) {
            return stored;
        }
        return defaultValue;
    }
}
