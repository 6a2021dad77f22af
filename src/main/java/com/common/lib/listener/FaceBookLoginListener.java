package com.common.lib.listener;

import com.facebook.login.LoginResult;

/**
 * Result of the Facebook sign-in dialog.
 */
public interface FaceBookLoginListener {

    void onSuccess(LoginResult loginResult);

    void onFailed(String msg);

    void onCancel();
}
