/*
 * Takes a params string and a callback id and returns a string.
 */
package com.games.ui.webview;

abstract class StringResolver {
    public abstract String resolve(String params, String callbackId);
}
