package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit entry point: it keeps the config it was initialised with.
 */
public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }

    public static TwitterAuthConfig getAuthConfig() {
        return config == null ? null : config.authConfig;
    }
}
