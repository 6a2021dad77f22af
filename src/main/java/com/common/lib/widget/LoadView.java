package com.common.lib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.common.lib.utils.ResourceUtil;

/**
 * A modal loading indicator. One at a time: showing a new one closes the old.
 */
public class LoadView {

    private static Dialog sDialog;

    /**
     * Called once the indicator has closed.
     */
    public interface DismissListener {
        void dismiss();
    }

    public static void showLoading(Context context) {
        stopLoading();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context, "CSDialogStyle"));
        dialog.setContentView(new ProgressBar(context));
        // Modal: back and outside taps do not close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
            sDialog = dialog;
        } catch (RuntimeException e) {
            // No window to show in, e.g. a non-Activity context.
            e.printStackTrace();
        }
    }

    public static void stopLoading() {
        Dialog dialog = sDialog;
        sDialog = null;
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            // Its activity window is already gone.
            e.printStackTrace();
        }
    }

    /**
     * state: 2 success, 3 failure. The indicator closes either way.
     */
    public static void stopLoading(int state) {
        stopLoading(state, null);
    }

    /**
     * Closes the indicator, then calls listener (also when nothing was shown).
     */
    public static void stopLoading(int state, DismissListener listener) {
        stopLoading();
        if (listener != null) {
            listener.dismiss();
        }
    }
}
