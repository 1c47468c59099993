// Stand-in for Firebase Auth's FirebaseUser: its uid is derived from the provider and the token
// of the credential it signed in with, so one account always gives the same uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String provider;

    FirebaseUser(AuthCredential credential) {
        this.provider = credential.provider;
        this.uid = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.token)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Returns a readable string built from the provider and uid here. Firebase returns a
        // signed JWT.
        return Tasks.forResult(new GetTokenResult("standin-id-token." + provider + "." + uid));
    }
}
