// Stand-in for Firebase Auth's GoogleAuthProvider: turns Google tokens into a credential.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** Uses the id token, or the access token when there is none. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null && idToken.length() > 0 ? idToken : accessToken);
    }
}
