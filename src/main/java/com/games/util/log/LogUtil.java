/*
 * Gate for the program's log calls. Nothing is written until configure turns logging on, and an
 * empty or null tag falls back to the configured default, which starts as "GBLog". Each call goes
 * to a LogcatLogger.
 */
package com.games.util.log;

import android.text.TextUtils;

public class LogUtil {
    private static String tag = "GBLog";
    private static boolean enabled;
    private static Logger logger = new LogcatLogger();

    private static String resolveTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tag = LogUtil.tag;
        }
        return tag;
    }

    public static void warn(String tag, String msg) {
        if (!enabled) {
            return;
        }
        logger.warn(resolveTag(tag), msg);
    }

    /**
     * The tag given here becomes the fallback for every later call with an empty tag.
     */
    public static void configure(boolean enabled, String tag) {
        LogUtil.enabled = enabled;
        LogUtil.tag = tag;
    }

    public static void debug(String tag, String msg) {
        if (!enabled) {
            return;
        }
        logger.debug(resolveTag(tag), msg);
    }

    public static void info(String tag, String msg) {
        if (!enabled) {
            return;
        }
        logger.info(resolveTag(tag), msg);
    }
}
