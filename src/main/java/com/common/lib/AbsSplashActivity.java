package com.common.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the game's splash screen. The subclass shows the splash image for a while and fills in
 * the two steps below.
 */
public abstract class AbsSplashActivity extends Activity {

    /**
     * Runs in onCreate before the splash layout is set, for the game's own early setup.
     */
    public abstract void onSplashBefore(Activity activity, Bundle savedInstanceState);

    /**
     * Runs when the splash time is over; the game opens its main screen here.
     */
    public abstract void onSplashFinish();
}
