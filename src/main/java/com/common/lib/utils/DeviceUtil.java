package com.common.lib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts sent to the server.
 */
public class DeviceUtil {

    private static final String KEY_GUID = "device_guid";
    // the ANDROID_ID many old devices share
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    public static String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * ANDROID_ID, or when that is missing a UUID made once and kept in the preferences.
     */
    public static synchronized String getGUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !BAD_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        String guid = (String) SharedPreferenceUtil.getPreference(context, KEY_GUID, "");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            SharedPreferenceUtil.savePreference(context, KEY_GUID, guid);
        }
        return guid;
    }
}
