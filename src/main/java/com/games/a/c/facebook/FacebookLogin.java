/*
 * Runs a Facebook sign-in from an activity and passes the resulting access token and Facebook user
 * id to the game's server request classes. login creates a fresh callback manager, starts the
 * Facebook dialog and registers a callback on it. The host activity must route its
 * onActivityResult into handleActivityResult, which feeds the pending manager once and then drops
 * it. On success a loading dialog is shown, and AppConfig.bindMode decides whether the server
 * login request or the bind request runs; either way the dialog is dismissed and the caller's
 * listener is told the outcome.
 */
package com.games.a.c.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.RT20181121SDKUserModel;
import com.games.sdk.model.AppConfig;
import com.games.sdk.request.login.FacebookBind;
import com.games.sdk.util.UserStorage;
import com.games.util.dialog.ToastUtil;
import com.games.util.loading.LoadingDialog;

import java.util.Collections;
import java.util.HashMap;

/**
 * One instance per process, whose callback manager field is shared by login and
 * handleActivityResult, so at most one Facebook login can be waiting for its result.
 */
public class FacebookLogin {

    private static FacebookLogin instance;

    /**
     * Creates the instance on first use; synchronized so that two threads calling at once still
     * get the same object.
     */
    public static synchronized FacebookLogin getInstance() {
        if (instance == null) {
            instance = new FacebookLogin();
        }
        return instance;
    }

    private FacebookLogin() {

    }

    /**
     * Set by login and cleared once a result has been delivered; null means no Facebook login is
     * waiting.
     */
    private CallbackManager callbackManager;

    /**
     * Meant to receive every result of the host activity; with no pending login it does nothing.
     * Clearing the manager afterwards means a second result for the same flow is ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            callbackManager = null;
        }
    }

    public void login(final Activity activity, final RT20181121SDKListener listener) {
        // A new manager on each call replaces any earlier pending one, so only the latest login
        // gets its result delivered.
        callbackManager = CallbackManager.Factory.create();

        // Only the public_profile read permission is requested; the token and user id read below
        // come from that grant.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        // The callback only fires after handleActivityResult passes the activity result to this
        // manager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                    }

                    private void handleLoginResult(LoginResult loginResult) {

                        // Despite its name, fbId holds the access token string; it is sent as
                        // "token", and the Facebook user id is sent as "userId".
                        final String fbId = loginResult.getAccessToken().getToken();
                        String userId = loginResult.getAccessToken().getUserId();

                        // Posted to the UI thread so the dialog can be shown whatever thread this
                        // callback runs on; each branch below dismisses it when its request
                        // finishes.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.show(activity);
                            }
                        });

                        HashMap<String, String> params = new HashMap<>();
                        params.put("userId", userId);
                        params.put("token", fbId);

                        // With bindMode true the server login request runs and a successful user
                        // becomes the current user; otherwise the bind request runs and its
                        // outcome goes straight to the listener.
                        if (AppConfig.getInstance().bindMode) {
                            new com.games.sdk.request.login.FacebookLogin().login(activity, params, new RT20181121SDKListener() {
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
                                    // On success the user is stored in AppConfig and persisted; a
                                    // storage failure is only printed, so the listener is still
                                    // told message(true). On failure only the toast appears.
                                    if (success) {
                                        AppConfig.getInstance().user = user;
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
                            new FacebookBind().login(activity, params, new RT20181121SDKListener() {
                                @Override
                                public void login(final boolean success, final String message, RT20181121SDKUserModel user) {
                                    super.login(success, message, user);

                                    // The bind branch reports both success and failure, always
                                    // passing false as the last argument.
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
                    }
                });
    }

    /**
     * Signs out of the Facebook SDK only; the user held in AppConfig and the saved user are left
     * unchanged.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }
}
