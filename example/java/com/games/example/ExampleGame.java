package com.games.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.games.a.RT20181121SDK;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.RT20181121SDKUserModel;

/**
 * The example game: its Activity starts the SDK as a game does, forwards the lifecycle, activity
 * results, permission results, configuration changes and the back key, and prints what the SDK
 * reports.
 */
public class ExampleGame extends Activity {
    public static final String GAME_ID = "10001";
    public static final String GAME_KEY = "stub-game-key";

    private final RT20181121SDK sdk = RT20181121SDK.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        sdk.RT20181121_initSDK(this, GAME_ID, GAME_KEY, false);
        sdk.RT20181121_login(this, true, new RT20181121SDKListener() {
            @Override
            public void login(boolean success, String message, RT20181121SDKUserModel user) {
                System.out.println("[game] login: " + (success ? "ok" : "failed") + ", " + message
                        + (user == null || user.uid == null ? "" : ", uid " + user.uid + ", name " + user.userName));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.RT20181121_onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.RT20181121_onResume(this);
    }

    @Override
    protected void onPause() {
        sdk.RT20181121_onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.RT20181121_onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.RT20181121_onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.RT20181121_onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.RT20181121_onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.RT20181121_configurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        sdk.RT20181121_backPressed(new RT20181121SDKListener() {
            @Override
            public void message(boolean quit) {
                System.out.println("[game] quit: " + quit);
            }
        });
    }
}
