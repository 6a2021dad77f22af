package com.common.lib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen activity adjustResize has no effect, so the soft keyboard covers the content.
 * This shrinks the content to the visible area while the keyboard is up.
 */
public class AndroidBug5497Workaround {

    private final View mContent;
    private int mLastVisibleHeight;

    public static void assistActivity(Activity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        // Call after setContentView, so the layout is the frame's first child.
        if (frame != null && frame.getChildCount() > 0) {
            new AndroidBug5497Workaround(frame.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View content) {
        mContent = content;
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fitVisibleArea();
            }
        });
    }

    private void fitVisibleArea() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.bottom - visible.top;
        if (visibleHeight == mLastVisibleHeight) {
            return;
        }
        mLastVisibleHeight = visibleHeight;

        int fullHeight = mContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        // More than a quarter of the window hidden means the keyboard is up.
        if (fullHeight - visibleHeight > fullHeight / 4) {
            params.height = visibleHeight;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mContent.requestLayout();
    }
}
