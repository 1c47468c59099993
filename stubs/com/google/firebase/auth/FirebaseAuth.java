// Stand-in for Firebase Auth's FirebaseAuth: signing in with a credential makes the current user
// (see FirebaseUser); no Firebase project is reached.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) sInstance = new FirebaseAuth();
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The user is set before the task is returned, and sign-in never fails here. Firebase
        // signs in asynchronously, and a sign-in can fail.
        currentUser = new FirebaseUser(credential);
        return Tasks.forResult(new AuthResult());
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
