/*
 * Runs LINE login and sends the returned LINE profile to the game's server. login keeps the
 * activity and listener in the singleton, builds a LineApiClient from the channel id for later
 * logout, and starts the LINE login intent with request code 1113. The host activity must pass its
 * results into handleActivityResult, which reads the login result and, on success, builds a
 * parameter map from the profile. It then shows a loading dialog and picks the server login or
 * bind request by AppConfig.bindMode. Cancel and failure are only logged and never reach the
 * listener.
 */
package com.games.a.c.line;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.RT20181121SDKUserModel;
import com.games.sdk.model.AppConfig;
import com.games.sdk.request.login.LineBind;
import com.games.sdk.util.UserStorage;
import com.games.util.dialog.ToastUtil;
import com.games.util.loading.LoadingDialog;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;

public class LineLogin {

    private static String tag = "GBLine";

    private static LineLogin instance;

    public static synchronized LineLogin getInstance() {
        if (instance == null) {
            instance = new LineLogin();
        }
        return instance;
    }

    private LineLogin() {

    }

    /**
     * Set by login and read when the activity result arrives; a second login before that result
     * replaces both.
     */
    private Activity activity;
    private RT20181121SDKListener listener;

    /**
     * Static and rebuilt on every login; logout uses whichever client was built last.
     */
    private static LineApiClient apiClient;

    /**
     * Only request code 1113 is handled; other codes fall through so the host can forward every
     * result here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1113:
                LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);

                switch (loginResult.getResponseCode()) {

                    case SUCCESS:

                        // Keys here are playId and playName; a profile field that is null is
                        // simply left out of the map.
                        HashMap<String, String> params = new HashMap<>();
                        if (loginResult.getLineProfile().getUserId() != null) {
                            params.put("playId", loginResult.getLineProfile().getUserId());
                        }
                        if (loginResult.getLineProfile().getDisplayName() != null) {
                            params.put("playName", loginResult.getLineProfile().getDisplayName());
                        }

                        // Both request branches below dismiss this dialog when their response
                        // arrives.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.show(activity);
                            }
                        });

                        // bindMode true runs the login request, stores the user and sends
                        // listener.message(true) on success; false runs the bind request and
                        // forwards any outcome through listener.login.
                        if (AppConfig.getInstance().bindMode) {
                            new com.games.sdk.request.login.LineLogin().login(activity, params, new RT20181121SDKListener() {

                                public void login(final boolean success, final String message, RT20181121SDKUserModel user) {
                                    super.login(success, message, user);

                                    // Inside the anonymous listener, LineLogin.this reaches the
                                    // singleton's fields, so the activity used is whichever one
                                    // was stored at the time the response arrives.
                                    LineLogin.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.dismiss();
                                            if (!success) {
                                                ToastUtil.showToast(LineLogin.this.activity, message);
                                            }
                                        }
                                    });

                                    // A failure to persist the user is only printed; the current
                                    // user is already set and the listener is still notified.
                                    if (success) {
                                        AppConfig.getInstance().user = user;
                                        try {
                                            UserStorage.saveUser(LineLogin.this.activity, user);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (LineLogin.this.listener != null) {
                                            LineLogin.this.listener.message(true);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Here this is the LineLogin instance itself, because the call is made
                            // directly in handleActivityResult, not inside a listener.
                            new LineBind().login(this.activity, params, new RT20181121SDKListener() {
                                public void login(final boolean success, final String message, RT20181121SDKUserModel user) {
                                    super.login(success, message, user);

                                    // Success and failure are both forwarded, with false as the
                                    // last argument, before the dialog is dismissed.
                                    if (LineLogin.this.listener != null) {
                                        LineLogin.this.listener.login(success, message, user, false);
                                    }

                                    LineLogin.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.dismiss();
                                            if (!success) {
                                                ToastUtil.showToast(LineLogin.this.activity, message);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    // On cancel no dialog was shown and the listener is not called; only a log
                    // line is written.
                    case CANCEL:
                        Log.e("ERROR", "LINE Login Canceled by user!!");
                        break;
                    // Every other response code is treated as a failure and its error data is
                    // logged.
                    default:
                        Log.e("ERROR", "Login FAILED!");
                        Log.e("ERROR", loginResult.getErrorData().toString());
                }
                break;
        }
    }

    public void login(Activity activity, RT20181121SDKListener listener) {

        this.activity = activity;
        this.listener = listener;

        // The same channel id is used both to build the API client and to create the login intent.
        String channelID = this.activity.getString(R.string.line_channel_id);

        apiClient = new LineApiClientBuilder(activity.getApplicationContext(), channelID).build();

        // If creating or launching the intent throws, the error is only logged and the listener is
        // never called.
        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(activity, channelID);
            activity.startActivityForResult(loginIntent, 1113);
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Does nothing before the first login; errors from the LINE logout are printed and not passed
     * on.
     */
    public void logout() {
        if (apiClient != null) {
            try {
                apiClient.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
