// Stand-in for the Facebook SDK's AccessToken: the token the login screen handed back.
package com.facebook;

public class AccessToken {
    private final String token;

    /**
     * Built from the token alone here. The SDK's constructor also needs the application id, the
     * user id and more.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
