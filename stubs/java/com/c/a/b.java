package com.c.a;

/*
 * Stand-in for the TapDB analytics library (under its shipped short names): a(...) starts it
 * with the app id, channel and version, which are logged and kept.
 */

import android.app.Activity;
import android.util.Log;

public class b {
    public static String appId;
    public static String channel;

    public static void a(Activity activity, String appId, String channel, String version, boolean debug) {
        b.appId = appId;
        b.channel = channel;
        Log.i("TapDB", "init " + appId + " " + channel + " " + version + " debug=" + debug);
    }
}
