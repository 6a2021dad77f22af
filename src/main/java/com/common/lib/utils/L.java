package com.common.lib.utils;

import android.util.Log;

/**
 * Log wrapper; the SHOW_LOG meta-data switches it (on by default).
 */
public class L {

    private static final String TAG = "CommonSDK";

    private static boolean showLog = true;

    public static void setProLog(boolean show) {
        showLog = show;
    }

    public static void e(String tag, String msg) {
        if (showLog) {
            // Log refuses a null message
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String msg) {
        if (showLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (showLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
