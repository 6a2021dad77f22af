/*
 * Exposes the login-related methods of BaseCommonApi as a public entry point, and every override
 * here simply calls the superclass. The constructor runs initGoogleAuth on the given context, so
 * Google auth setup happens as soon as an instance is created.
 */
package com.common.lib.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.lib.BaseCommonApi;
import com.common.lib.listener.AppLoginListener;
import com.common.lib.listener.FaceBookLoginListener;

//继承BaseCommonApi，对外提供登录相关的接口
public class LoginApi extends BaseCommonApi{
    /**
     * Callers need no separate init step for Google auth, but initGoogleLogin is still a separate
     * call.
     */
    public LoginApi(Context context) {
        initGoogleAuth(context);
    }

    @Override
    public void initGoogleLogin(Context context) {
        super.initGoogleLogin(context);
    }

    @Override
    public void googleLogin(Activity activity) {
        super.googleLogin(activity);
    }

    @Override
    public void facebookLogin(Activity activity, FaceBookLoginListener listener) {
        super.facebookLogin(activity, listener);
    }

    @Override
    public void fbTokenSign(AppLoginListener listener, String channel) {
        super.fbTokenSign(listener, channel);
    }

    @Override
    public void onFacebookResult(int requestCode, int resultCode, Intent data) {
        super.onFacebookResult(requestCode, resultCode, data);
    }

    @Override
    public void showFloatView(Context context) {
        super.showFloatView(context);
    }
}
