package com.games.util.log.writer;

import android.util.Log;

/**
 * Writes each message to Logcat at debug level.
 */
public class DebugWriter extends LogWriter {

    public DebugWriter(String tag) {
        super(tag);
    }

    @Override
    protected void open() {
    }

    @Override
    protected void write(String msg) {
        Log.d(tag, withCaller(msg));
    }

    @Override
    protected void close() {
    }
}
