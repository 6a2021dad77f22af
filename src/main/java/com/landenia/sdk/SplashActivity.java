/*
 * Shows a full-screen splash layout and, after two seconds, hands over to onSplashFinish;
 * onSplashBefore runs before the layout is set.
 */
package com.landenia.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.common.lib.AbsSplashActivity;

public abstract class SplashActivity extends AbsSplashActivity {

    private ImageView imageView;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Runs before setContentView, so the hook can still change the window, as the fullscreen
        // setup above does.
        onSplashBefore(this, savedInstanceState);
        // Layout and image view are looked up by name in the host app's package, so that app must
        // provide activity_splash with an iv_splash view.
        setContentView(getResources().getIdentifier("activity_splash", "layout", getPackageName()));
        imageView = findViewById(getResources().getIdentifier("iv_splash", "id", getPackageName()));
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                onSplashFinish();
            }

        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // A splash closed before its time does not go on to the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
