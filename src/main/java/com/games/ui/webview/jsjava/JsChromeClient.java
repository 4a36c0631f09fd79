/*
 * Routes a bridged page's JavaScript to native code. prompt() text goes to JsBridge.handle, and
 * its return value becomes the prompt's answer. The bridge script URL is loaded into the page once
 * per load, and alerts are confirmed at once with no dialog.
 */
package com.games.ui.webview.jsjava;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JsChromeClient extends WebChromeClient {
	private boolean urlLoaded;

	private JsBridge bridge;

	public JsChromeClient(String jsUrl, Class jsClass) {
		if (jsUrl != null) {
			bridge = new JsBridge(jsUrl, jsClass);
		}
	}

	// 重写alert, 直接确认
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		result.confirm();
		return true;
	}

	// 重写prompt
	// JS通过prompt调用Android
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Without a bridge the prompt is the WebView's own.
		if (bridge == null) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		result.confirm(bridge.handle(view, message));

		return true;
	}

	// 每次页面加载时注入一次桥接脚本
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (bridge != null) {
			// Injects once progress passes 10; urlLoaded blocks repeats until progress reaches 100
			// or drops to 10 or below. Example: 5, 30 injects, 60, 100 resets.
			if (newProgress > 10) {
				if (!urlLoaded) {
					view.loadUrl(bridge.getUrl());
					urlLoaded = true;
				} else if (newProgress >= 100) {
					urlLoaded = false;
				}
			} else {
				urlLoaded = false;
			}
		}

		super.onProgressChanged(view, newProgress);
	}

}
