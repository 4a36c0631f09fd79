/*
 * Runs Google sign-in through GoogleApiClient and sends the returned account details to the game's
 * server. login stores the activity and listener in the singleton, builds sign-in options asking
 * for the email and an ID token for the configured server client id, and launches the sign-in
 * intent with request code 1112. The host activity must pass its results to handleActivityResult,
 * which pulls the account out of the result and hands it to handleSignInAccount. That method shows
 * a loading dialog and, depending on AppConfig.bindMode, calls either the server login request or
 * the bind request. Because activity and listener are shared fields, a later login call replaces
 * the targets of any pending one.
 */
package com.games.a.c.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.RT20181121SDKUserModel;
import com.games.sdk.model.AppConfig;
import com.games.sdk.request.login.GooglePlayBind;
import com.games.sdk.request.login.GooglePlayLogin;
import com.games.sdk.util.UserStorage;
import com.games.util.dialog.ToastUtil;
import com.games.util.loading.LoadingDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class GoogleLogin{

    private static GoogleLogin instance;

    public static synchronized GoogleLogin getInstance() {
        if (instance == null) {
            instance = new GoogleLogin();
        }
        return instance;
    }

    private GoogleLogin() {

    }

    private static String tag = "GBGooglePlay";

    /**
     * Built by login and used by startSignIn and logout; before the first login it is null and
     * logout does nothing.
     */
    private GoogleApiClient apiClient;



    /**
     * The request code 1112 must match the case in handleActivityResult, or the sign-in result is
     * never processed.
     */
    private void startSignIn(Activity activity) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        activity.startActivityForResult(signInIntent, 1112);
    }

    private Activity activity;
    private RT20181121SDKListener listener;

    /**
     * A null account means sign-in produced no account; this is logged and toasted without calling
     * the listener. Each field is added only when present, so the server may get a partial map,
     * e.g. just playerId and token when the account has no display name or email.
     */
    private void handleSignInAccount(GoogleSignInAccount acct) {
        if (acct != null) {
            HashMap<String, String> params = new HashMap<>();
            if (acct.getId() != null) {
                params.put("playerId", acct.getId());
            }
            if (acct.getDisplayName() != null) {
                params.put("displayName", acct.getDisplayName());
            }
            if (acct.getEmail() != null) {
                params.put("email", acct.getEmail());
            }
            if (acct.getIdToken() != null) {
                params.put("token", acct.getIdToken());
            }

            // Shown on the UI thread; both request branches dismiss it when their response
            // arrives.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.show(activity);
                }
            });

            // bindMode true runs the login request and reports success through
            // listener.message(true); false runs the bind request and reports any outcome through
            // listener.login.
            if (AppConfig.getInstance().bindMode) {

                new GooglePlayLogin().login(activity, params, new RT20181121SDKListener() {
                    public void login(final boolean success, final String message, RT20181121SDKUserModel user) {
                        super.login(success, message, user);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                if (!success) {
                                    ToastUtil.showToast(activity, message);
                                }
                            }
                        });

                        if (success) {
                            AppConfig.getInstance().user = user;
                            // A failure to persist the user is only printed; the in-memory user is
                            // already set and the listener is still notified.
                            try {
                                UserStorage.saveUser(activity, user);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (listener != null) {
                                listener.message(true);
                            }
                        }
                    }
                });
            } else {
                new GooglePlayBind().login(activity, params, new RT20181121SDKListener() {
                    public void login(final boolean success, final String message, RT20181121SDKUserModel user) {
                        super.login(success, message, user);

                        // The bind result reaches the listener before the dialog is dismissed,
                        // failures included, with false as the last argument.
                        if (listener != null) {
                            listener.login(success, message, user, false);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                if (!success) {
                                    ToastUtil.showToast(activity, message);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            Log.i(tag, "Google 登录失败");
            ToastUtil.showToast(activity, "Google login failed");
        }
    }

    /**
     * Only request code 1112 is handled, so the host can pass every activity result here. It
     * relies on the activity stored by an earlier login call.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1112:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInAccount(result.getSignInAccount());
                break;
        }
    }

    public void login(Activity activity, RT20181121SDKListener listener) {

        this.activity = activity;
        this.listener = listener;

        // The ID token requested below is issued for this server client id.
        String webClientId = activity.getString(R.string.google_server_client_id);
        if (webClientId == null) {
            Log.i(tag, "GBGooglePlay 没有设置google_server_client_id");
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .build();

        // A new client is built on every login, replacing the previous one; logout uses whichever
        // was built last.
        apiClient = new GoogleApiClient.Builder(activity).
                addApi(Auth.GOOGLE_SIGN_IN_API, gso).
                build();

        startSignIn(activity);
    }

    /**
     * Signs out through the most recently built client; the user stored in AppConfig is not
     * touched.
     */
    public void logout() {
        if (apiClient != null) {
            Auth.GoogleSignInApi.signOut(apiClient);
        }
    }
}
