package com.google.android.gms.common.api;

/*
 * Stand-in for Google Play services' API client: it carries the sign-in options to the sign-in
 * intent.
 */

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleApiClient {
    private final GoogleSignInOptions options;
    /** set while a sign-in is started and not signed out */
    public boolean signedIn;

    private GoogleApiClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public GoogleSignInOptions getOptions() {
        return options;
    }

    public static final class Builder {
        private GoogleSignInOptions options;

        public Builder(Context context) {
        }

        /**
         * Ignores api and keeps only these options; Play services registers each Api with its own
         * options.
         */
        public Builder addApi(String api, GoogleSignInOptions options) {
            this.options = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(options);
        }
    }
}
