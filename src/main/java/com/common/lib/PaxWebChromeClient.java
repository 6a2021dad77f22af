package com.common.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the page's load progress and title, and lets the page pick a file (input type="file").
 */
public class PaxWebChromeClient extends WebChromeClient {

    // Request code of the file chooser; other results are ignored.
    private static final int REQUEST_FILE_CHOOSER = 10101;

    private Activity mActivity;
    private ProgressBar mProgressBar;
    private TextView mTitleView;
    // The page's callback, kept until the chooser returns.
    private ValueCallback<Uri[]> mFilePathCallback;

    public PaxWebChromeClient(Activity activity, ProgressBar progressBar, TextView titleView) {
        mActivity = activity;
        mProgressBar = progressBar;
        mTitleView = titleView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mProgressBar == null) {
            return;
        }
        // The bar is hidden once the page has fully loaded.
        if (newProgress >= 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A page without <title> reports its URL, which is not shown.
        if (mTitleView != null && !TextUtils.isEmpty(title) && !title.equals(view.getUrl())) {
            mTitleView.setText(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A chooser still open for an earlier request is answered as cancelled.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType(fileChooserParams));
        if (fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // Nothing can pick a file: the page gets a cancel.
            mFilePathCallback = null;
            filePathCallback.onReceiveValue(null);
        }
        return true;
    }

    /**
     * WebViewActivity passes every result here; only the chooser's own is handled. A cancel gives
     * the page null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        mFilePathCallback.onReceiveValue(result);
        mFilePathCallback = null;
    }

    // The page's first accepted type, e.g. "image/*"; any file when it names none.
    private String acceptType(FileChooserParams params) {
        if (params != null && params.getAcceptTypes() != null) {
            for (String type : params.getAcceptTypes()) {
                if (!TextUtils.isEmpty(type) && type.contains("/")) {
                    return type;
                }
            }
        }
        return "*/*";
    }
}
