package com.c.a;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the TapDB analytics library (under its shipped short names): a(...) starts it
 * with the app id, channel and version, which are logged and kept.
 */
public class b {
    public static String appId;
    public static String channel;

    public static void a(Activity activity, String appId, String channel, String version, boolean debug) {
        b.appId = appId;
        b.channel = channel;
        Log.i("TapDB", "init " + appId + " " + channel + " " + version + " debug=" + debug);
    }
}
