package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's logger: it keeps the log level it was given.
 */
public class DefaultLogger {
    private final int logLevel;

    /**
     * Twitter Kit's DefaultLogger also writes messages at this level or above.
     */
    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
