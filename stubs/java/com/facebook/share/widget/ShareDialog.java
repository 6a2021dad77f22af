// Stand-in for the Facebook SDK's ShareDialog: starts the Facebook share screen for a result and interprets that result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final String ACTION_SHARE = "com.facebook.sdk.SHARE";
    private static final String EXTRA_URL = "com.facebook.sdk.URL";
    private static final String EXTRA_POST_ID = "com.facebook.sdk.POST_ID";

    private final Activity activity;
    private int requestCode = 64207;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** RESULT_OK is a share (post id from the result, if any); anything else is a cancel. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.requestCode = requestCode;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    String postId = data == null ? null : data.getStringExtra(EXTRA_POST_ID);
                    callback.onSuccess(new Sharer.Result(postId == null ? "" : postId));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /**
     * Always true here, whatever the type. The real ShareDialog reports whether content of the
     * given type can be shown on this device.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_URL, String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, requestCode);
    }
}
