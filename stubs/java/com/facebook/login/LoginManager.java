package com.facebook.login;

/*
 * Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions starts the device's
 * Facebook sign-in screen (action ACTION_LOGIN) for REQUEST_CODE; the screen answers RESULT_OK
 * with the extras EXTRA_USER_ID and EXTRA_TOKEN, and the registered callback gets that account.
 * A cancelled result calls onCancel; a result without an account calls onError.
 */

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;
    private AccessToken currentToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The SDK opens its own login screen; here only an ACTION_LOGIN intent is sent, and with
        // no app to answer it, startActivityForResult throws.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
                    callback.onError(new FacebookException("Facebook sign-in returned no account"));
                    return;
                }
                // Kept only here; the SDK also sets it as the token that
                // AccessToken.getCurrentAccessToken returns.
                currentToken = new AccessToken(token, userId);
                callback.onSuccess(new LoginResult(currentToken));
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }
}
