package com.tracking.sdk;

/*
 * Stand-in for the TrackingAgent analytics kit: it keeps the last server, level and account it
 * was given, and logs every call.
 */

import android.app.Activity;
import android.util.Log;

public class TrackingAgent {

    public enum AccountType {
        TGTTypeRegistered
    }

    public enum Gender {
        TGTSexUnknown
    }

    public static String gameServer;
    public static int level;
    public static String account;

    public static void setGameServer(String server) {
        gameServer = server;
        Log.i("TrackingAgent", "server " + server);
    }

    public static void setLevel(int value) {
        level = value;
        Log.i("TrackingAgent", "level " + value);
    }

    public static void setAccount(String accountId, AccountType type, Gender gender, int age, String name) {
        account = accountId;
        Log.i("TrackingAgent", "account " + accountId + " " + type);
    }

    public static void onResume(Activity activity) {
        Log.i("TrackingAgent", "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i("TrackingAgent", "pause " + activity.getClass().getSimpleName());
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("TrackingAgent", "permissions result " + requestCode);
    }
}
