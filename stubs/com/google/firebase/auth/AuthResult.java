// Stand-in for Firebase Auth's AuthResult: the result of a sign-in (the caller reads none of it).
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
