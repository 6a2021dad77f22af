// Stand-in for the host game framework's ConfigHelper: channel config values the host sets.
package com.almeza.channel;

import java.util.HashMap;
import java.util.Map;

public final class ConfigHelper {

    private static final Map<String, String> CONFIG = new HashMap<String, String>();

    private ConfigHelper() {
    }

    /** Set by the host; a null value unsets the key. */
    public static synchronized void setConfig(String key, String value) {
        if (value == null) {
            CONFIG.remove(key);
        } else {
            CONFIG.put(key, value);
        }
    }

    /** Never null: "" when unset. */
    public static synchronized String getConfig(String key) {
        String value = CONFIG.get(key);
        return value == null ? "" : value;
    }

    public static String getChannelID() {
        return getConfig("channel_id");
    }

    public static String getChannelInitUrl() {
        return getConfig("channel_init_url");
    }
}
