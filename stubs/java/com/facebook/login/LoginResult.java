package com.facebook.login;

/*
 * Stand-in for the Facebook SDK's login result.
 */

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    /**
     * The SDK's LoginResult also carries the granted and the denied permissions.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
