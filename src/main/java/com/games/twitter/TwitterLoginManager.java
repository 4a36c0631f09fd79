/*
 * Logs a player in with Twitter. login reinitializes Twitter from string resources, then authorize
 * starts Twitter authorization and keeps the TwitterAuthClient so handleActivityResult can forward
 * the Activity result to it. On success, the token, secret, user id and user name are passed to a
 * server request chosen by AppConfig.bindMode. A loading dialog is shown and then dismissed on the
 * UI thread. The caller's listener receives the outcome, and logout clears the active Twitter
 * session.
 */
package com.games.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.RT20181121SDKUserModel;
import com.games.sdk.request.login.TwitterBind;
import com.games.sdk.request.login.TwitterLogin;
import com.games.sdk.util.UserStorage;
import com.games.util.dialog.ToastUtil;
import com.games.util.loading.LoadingDialog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashMap;

public class TwitterLoginManager {
    /**
     * Lazily created singleton; appContext and authClient are shared by every login call on it.
     */
    private static TwitterLoginManager instance;
    private Context appContext;
    private TwitterAuthClient authClient;

    public static synchronized TwitterLoginManager getInstance() {
        if (instance == null) {
            instance = new TwitterLoginManager();
        }
        return instance;
    }

    /**
     * Builds the Twitter config from the consumer key and secret string resources. It runs on
     * every login call, so Twitter is initialized again before each authorization.
     */
    private void initTwitter(Activity context) {
        appContext = context.getApplicationContext();
        final String twitterConsumerKey = context.getString(R.string.twitter_consumer_key);
        final String twitterConsumerSecret = context.getString(R.string.twitter_consumer_secret);
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret))
                .debug(true)
                .build();
        Twitter.initialize(config);
    }

    private void authorize(final Activity activity, final RT20181121SDKListener listener) {
        // Each authorization replaces authClient, so handleActivityResult forwards results only to
        // the most recent one.
        authClient = new TwitterAuthClient();
        authClient.authorize(activity, new Callback<TwitterSession>() {

            @Override
            public void failure(TwitterException e) {
                // A Twitter failure is only printed. The listener is not called and no loading
                // dialog has been shown yet.
                e.printStackTrace();
            }

            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthToken authToken = result.data.getAuthToken();
                final String token = authToken.token;
                final String tokenSecret = authToken.secret;
                final String userName = result.data.getUserName();
                // getUserId returns a number, and appending "" turns it into the string the
                // request map needs.
                final String userId = result.data.getUserId() + "";
                // Twitter的登录部分
                final HashMap<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("tokenSecret", tokenSecret);
                map.put("userId", userId);
                map.put("userName", userName);
                // The dialog is posted to the UI thread; each result handler below dismisses it
                // the same way.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.show(activity);
                    }
                });
                // In bind mode the token goes to TwitterLogin, which posts to the bind endpoint;
                // otherwise it goes to TwitterBind, which logs in.
                if (AppConfig.getInstance().bindMode) {
                    new TwitterLogin().login(activity, map, new RT20181121SDKListener() {
                        @Override
                        public void login(final boolean success, final String message, final RT20181121SDKUserModel user) {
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
                            // In bind mode, the listener hears only about success, through
                            // message(true). A failure reaches the user only as a toast.
                            if (success) {
                                AppConfig.getInstance().user = user;
                                // A storage failure is printed and ignored, so the user stays set
                                // in AppConfig and the listener is still notified.
                                try {
                                    UserStorage.saveUser(activity, user);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (listener != null) listener.message(true);
                            }
                        }
                    });
                } else {
                    new TwitterBind().login(activity, map, new RT20181121SDKListener() {
                        @Override
                        public void login(final boolean success, final String message, RT20181121SDKUserModel user) {
                            super.login(success, message, user);
                            // On the login path the listener gets every result, success or failure.
                            // It is called before the posted dismiss runs.
                            if (listener != null) listener.login(success, message, user, false);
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
     * Twitter authorization returns its result through the Activity, so the host Activity must
     * forward onActivityResult here. Before the first login call authClient is null and the
     * result is ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(authClient != null) authClient.onActivityResult(requestCode, resultCode, data);
    }

    public void login(Activity activity, RT20181121SDKListener listener) {
        // Twitter must be initialized with the consumer credentials before the auth client is
        // created in authorize.
        initTwitter(activity);
        authorize(activity, listener);
    }

    public void logout() {
        // Clears only the locally stored active session; the server-side login made through the
        // request classes is not touched.
        if(TwitterCore.getInstance().getSessionManager() != null) TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }
}
