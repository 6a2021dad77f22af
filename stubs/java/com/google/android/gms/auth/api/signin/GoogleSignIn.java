// Stand-in for Google Sign-In's GoogleSignIn: makes the client and reads the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Status code of a cancelled or empty sign-in. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.ID_TOKEN";
    private static final String EXTRA_ID = "com.google.android.gms.auth.ID";
    private static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.DISPLAY_NAME";
    private static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.GIVEN_NAME";
    private static final String EXTRA_EMAIL = "com.google.android.gms.auth.EMAIL";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** An intent with an account succeeds with it; null or no account fails with ApiException. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_EMAIL)));
    }

    /** Test-only: the result intent of a completed Google sign-in. */
    public static Intent signedInResult(String idToken, String id, String displayName, String givenName, String email) {
        return new Intent()
                .putExtra(EXTRA_ID_TOKEN, idToken)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_GIVEN_NAME, givenName)
                .putExtra(EXTRA_EMAIL, email);
    }
}
