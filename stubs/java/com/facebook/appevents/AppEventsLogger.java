package com.facebook.appevents;

/*
 * Stand-in for the Facebook SDK's app events: every event is logged and kept in EVENTS as
 * "name {params}".
 */

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> EVENTS = new ArrayList<String>();

    public static void activateApp(Application application) {
        record("activateApp", null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        record("purchase " + amount + " " + currency.getCurrencyCode(), parameters);
    }

    /**
     * Events go only to the Android log and EVENTS; the SDK's logger batches them and sends them
     * to Facebook.
     */
    private static synchronized void record(String event, Bundle parameters) {
        String line = event + (parameters == null ? "" : " " + parameters);
        Log.i("AppEventsLogger", line);
        EVENTS.add(line);
    }
}
