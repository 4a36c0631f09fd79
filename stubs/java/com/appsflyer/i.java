package com.appsflyer;

/*
 * Stand-in for the AppsFlyer attribution library (under its shipped short names): c() is the
 * shared instance; the a(...) calls start it and track events. Each call is logged and kept in
 * EVENTS.
 */

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class i {
    public static final List<String> EVENTS = new ArrayList<String>();
    private static final i instance = new i();

    public static i c() {
        return instance;
    }

    /** init with the dev key */
    public void a(String devKey, Object conversionListener, Context context) {
        record("init " + devKey);
    }

    /** start tracking the application */
    public void a(Application application) {
        record("start application");
    }

    public void a(Activity activity) {
        record("start activity " + activity.getClass().getSimpleName());
    }

    public void a(Context context) {
        record("start context");
    }

    /** an in-app event */
    public void a(Context context, String eventName, Map<String, Object> values) {
        record(eventName + " " + values);
    }

    private static synchronized void record(String line) {
        Log.i("AppsFlyer", line);
        EVENTS.add(line);
    }
}
