package com.common.lib.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * FastJson helpers for the server replies and the beans sent back.
 */
public class FastJson {

    /**
     * Returns null for empty or unreadable text.
     */
    public static <T> T pareseObject(String text, Class<T> clazz) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return JSON.parseObject(text, clazz);
        } catch (Exception e) {
            L.e("FastJson", "parse " + clazz.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The JSON form of obj; its toString() is the JSON text. null gives the text "null".
     */
    public static Object toJson(Object obj) {
        if (obj == null) {
            return "null";
        }
        return JSON.toJSON(obj);
    }
}
