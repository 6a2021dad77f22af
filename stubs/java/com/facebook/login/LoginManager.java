// Stand-in for the Facebook SDK's LoginManager: starts the Facebook sign-in screen for a result and interprets that result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final String ACTION_LOGIN = "com.facebook.sdk.LOGIN";
    private static final int REQUEST_CODE = 64206;
    private static final String EXTRA_PERMISSIONS = "com.facebook.sdk.PERMISSIONS";
    private static final String EXTRA_TOKEN = "com.facebook.sdk.TOKEN";
    private static final String EXTRA_USER_ID = "com.facebook.sdk.USER_ID";
    private static final String EXTRA_NAME = "com.facebook.sdk.NAME";
    private static final String EXTRA_EMAIL = "com.facebook.sdk.EMAIL";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** RESULT_OK with an account signs in; any other result is a cancel. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token)) {
                    callback.onCancel();
                    return true;
                }
                AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID));
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_NAME)));
                // The real LoginResult also lists the granted and declined permissions. This one
                // carries only the token, and the e-mail extra is never read.
                callback.onSuccess(new LoginResult(accessToken));
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Test-only: the result intent of a completed Facebook sign-in (pair it with RESULT_OK). */
    public static Intent signedInResult(String token, String userId, String name, String email) {
        return new Intent()
                .putExtra(EXTRA_TOKEN, token)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email);
    }
}
