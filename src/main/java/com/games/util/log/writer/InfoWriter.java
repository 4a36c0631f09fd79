package com.games.util.log.writer;

import android.util.Log;

/**
 * Writes each message to Logcat at info level.
 */
public class InfoWriter extends LogWriter {

    public InfoWriter(String tag) {
        super(tag);
    }

    @Override
    protected void open() {
    }

    @Override
    protected void write(String msg) {
        Log.i(tag, withCaller(msg));
    }

    @Override
    protected void close() {
    }
}
