/*
 * Every call only logs under tag AppsFlyer and keeps its line in EVENTS, whereas the real
 * AppsFlyer library reports it to AppsFlyer.
 */
package com.appsflyer;

/*
 * Stand-in for the AppsFlyer attribution library, under its class and method names: init and
 * the start calls, then trackEvent. Each call is logged and kept in EVENTS.
 */

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static final List<String> EVENTS = new ArrayList<String>();
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, Object conversionListener, Context context) {
        record("init " + devKey);
    }

    public void startTracking(Application application) {
        record("start application");
    }

    public void sendDeepLinkData(Activity activity) {
        record("deep link activity " + activity.getClass().getSimpleName());
    }

    public void reportTrackSession(Context context) {
        record("session context");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        record(eventName + " " + values);
    }

    private static synchronized void record(String line) {
        Log.i("AppsFlyer", line);
        EVENTS.add(line);
    }
}
