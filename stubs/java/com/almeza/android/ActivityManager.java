// Stand-in for the host game framework's ActivityManager: holds the game's current activity, set by the host.
package com.almeza.android;

import android.app.Activity;

public final class ActivityManager {

    private static Activity activity;

    private ActivityManager() {
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }
}
