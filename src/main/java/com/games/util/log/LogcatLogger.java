/*
 * Maps each log level to its writer, creating a fresh DebugWriter, InfoWriter or WarnWriter for
 * every message so each message runs its own open, write and close.
 */
package com.games.util.log;

import com.games.util.log.writer.DebugWriter;
import com.games.util.log.writer.InfoWriter;
import com.games.util.log.writer.WarnWriter;

public class LogcatLogger implements Logger {

    @Override
    public void debug(String tag, String msg) {
        new DebugWriter(tag).log(msg);
    }

    @Override
    public void info(String tag, String msg) {
        new InfoWriter(tag).log(msg);
    }

    @Override
    public void warn(String tag, String msg) {
        new WarnWriter(tag).log(msg);
    }
}
