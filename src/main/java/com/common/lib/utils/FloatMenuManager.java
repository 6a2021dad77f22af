package com.common.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.lib.sdk.MenuActivity;

/**
 * The SDK's float button over the game's screen. There is at most one; a tap opens the menu.
 */
public class FloatMenuManager {

    private static FloatMenuManager sInstance;

    private ImageView mFloatView;

    private FloatMenuManager() {
    }

    public static synchronized FloatMenuManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloatMenuManager();
        }
        return sInstance;
    }

    /**
     * Adds the button to the activity's decor view, or shows it again if it is already there.
     * Moving to another activity drops the old button first.
     */
    public void showFloatMenu(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        Activity activity = (Activity) context;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (mFloatView != null && mFloatView.getParent() == decor) {
            mFloatView.setVisibility(View.VISIBLE);
            mFloatView.bringToFront();
            return;
        }
        destroyFloatView();

        ImageView floatView = new ImageView(activity);
        floatView.setImageResource(ResourceUtil.getDrawableId(activity, "float_button"));
        floatView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        floatView.setContentDescription("float_menu");
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = v.getContext();
                c.startActivity(new Intent(c, MenuActivity.class));
            }
        });

        int size = AppUtils.dip2px(activity, 48f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        // Kept clear of the status bar area.
        params.topMargin = AppUtils.dip2px(activity, 80f);
        decor.addView(floatView, params);
        mFloatView = floatView;
    }

    /**
     * Hides the button; showFloatMenu brings it back.
     */
    public void hideFloatMenu() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the button from its screen and forgets it.
     */
    public void destroyFloatView() {
        if (mFloatView == null) {
            return;
        }
        ViewParent parent = mFloatView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mFloatView);
        }
        mFloatView = null;
    }
}
