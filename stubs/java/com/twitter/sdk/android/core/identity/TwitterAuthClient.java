package com.twitter.sdk.android.core.identity;

/*
 * Stand-in for Twitter Kit's auth client. authorize opens the device's Twitter sign-in screen
 * (action ACTION_AUTHORIZE) for REQUEST_CODE; the screen answers RESULT_OK with EXTRA_TOKEN,
 * EXTRA_SECRET, EXTRA_USER_ID and EXTRA_USER_NAME. Any other answer is a failure.
 */

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "com.twitter.stand_in.AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Twitter Kit throws when used uninitialised, while this stub reports failure through the
        // callback instead.
        if (Twitter.getAuthConfig() == null) {
            callback.failure(new TwitterException("Twitter is not initialized"));
            return;
        }
        this.callback = callback;
        // Only this custom action is launched, while Twitter Kit tries the Twitter app first, then
        // web sign-in.
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_CONSUMER_KEY, Twitter.getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            pending.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET)),
                data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_USER_NAME));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        pending.success(new Result<TwitterSession>(session));
    }
}
