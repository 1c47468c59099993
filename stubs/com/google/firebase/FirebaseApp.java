// Stand-in for Firebase's FirebaseApp: initializeApp hands back the one app; nothing is contacted.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance = null;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) sInstance = new FirebaseApp();
        return sInstance;
    }
}
