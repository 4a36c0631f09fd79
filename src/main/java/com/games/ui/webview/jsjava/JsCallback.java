package com.games.ui.webview.jsjava;

import android.webkit.WebView;

import org.json.JSONArray;

/**
 * A function the page handed to a JsBridge call; call runs it in the page with the given
 * arguments. It must be called on the main thread.
 */
public class JsCallback {

	public static class CallbackException extends Exception {
		public CallbackException(String message) {
			super(message);
		}
	}

	private final WebView webView;
	private final String jsName;
	private final String id;

	JsCallback(WebView webView, String jsName, String id) {
		this.webView = webView;
		this.jsName = jsName;
		this.id = id;
	}

	public void call(Object... args) throws CallbackException {
		// A WebView taken off the screen has closed its page, and nothing is left to call.
		if (webView.getParent() == null) {
			throw new CallbackException("the page of " + jsName + " is closed");
		}
		JSONArray values = new JSONArray();
		for (Object arg : args) {
			values.put(arg);
		}
		webView.loadUrl("javascript:window." + jsName + ".__cb('" + id + "'," + values + ");");
	}
}
