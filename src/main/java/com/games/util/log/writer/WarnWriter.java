package com.games.util.log.writer;

import android.util.Log;

/**
 * Writes each message to Logcat at warn level.
 */
public class WarnWriter extends LogWriter {

    public WarnWriter(String tag) {
        super(tag);
    }

    @Override
    protected void open() {
    }

    @Override
    protected void write(String msg) {
        Log.w(tag, withCaller(msg));
    }

    @Override
    protected void close() {
    }
}
