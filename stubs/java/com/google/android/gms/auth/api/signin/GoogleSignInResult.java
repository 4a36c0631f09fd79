package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' sign-in result; the account is null when sign-in failed.
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    /**
     * Play services' result also carries a Status, with isSuccess.
     */
    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
