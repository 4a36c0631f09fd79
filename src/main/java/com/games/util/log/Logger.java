/*
 * Package-private log sink used by LogUtil, with one method per level.
 */
package com.games.util.log;

interface Logger {
    void debug(String tag, String msg);
    void info(String tag, String msg);
    void warn(String tag, String msg);
}
