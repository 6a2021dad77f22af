/*
 * Thin wrappers over Context and ContextCompat for drawables, strings, colours and dp-to-px
 * conversion.
 */
package com.common.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Resource helpers for views.
 */
public class AppUtils {

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 55dp at density 2.75 is
        // 151.25 + 0.5 = 151.75, giving 151 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
