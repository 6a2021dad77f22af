// Stand-in for Firebase Auth's FirebaseAuth: signs in with any credential that carries a token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.Charset;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Succeeds (and sets the current user) for a non-empty token; fails otherwise. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null || credential.token.length() == 0) {
            return Tasks.forException(new Exception("The supplied auth credential has no token."));
        }
        String key = credential.provider + ":" + credential.token;
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))).toString());
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
