package com.common.lib.listener;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Result of a Facebook link share.
 */
public interface FbShareListener {

    void onSuccess(Sharer.Result result);

    void onCancel();

    void onError(FacebookException error);
}
