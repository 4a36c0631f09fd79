package com.facebook;

/*
 * Stand-in for the Facebook Android SDK's entry point: it only remembers that it was set up.
 */

import android.content.Context;

public final class FacebookSdk {
    private static boolean debugEnabled;
    private static Context applicationContext;

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Always this fixed text; the SDK returns its version number.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }
}
