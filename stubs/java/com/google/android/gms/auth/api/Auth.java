package com.google.android.gms.auth.api;

/*
 * Stand-in for Google Play services' Auth entry point. The sign-in intent asks the device's
 * Google sign-in screen (action ACTION_SIGN_IN) for an account; that screen answers with the
 * extras EXTRA_ID, EXTRA_DISPLAY_NAME, EXTRA_EMAIL and EXTRA_ID_TOKEN, or with no data when
 * cancelled, which gives a result without an account.
 */

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    /**
     * A plain string here; in Play services it is an Api object that is passed to addApi.
     */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.stand_in.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static final class GoogleSignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            client.signedIn = true;
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, client.getOptions().getServerClientId());
            return intent;
        }

        /**
         * Only clears signedIn; Play services signs out the account and returns a PendingResult.
         */
        public void signOut(GoogleApiClient client) {
            client.signedIn = false;
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra(EXTRA_ID) == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                    data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL),
                    data.getStringExtra(EXTRA_ID_TOKEN)));
        }
    }
}
