/*
 * Keeps one in-memory list of cookie strings, taken from a connection's Set-Cookie headers or
 * loaded from UserStorage, and writes it into the WebView cookie store for a URL before a page
 * loads. saveCookies replaces the list and persists it. syncCookies loads the list when it is
 * empty, wipes every stored cookie, then sets each saved cookie for the URL.
 */
package com.games.ui.webview.cookie;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.games.sdk.ui.login.LoginManager;
import com.games.sdk.util.UserStorage;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class WebCookieManager {
	private static WebCookieManager instance;

	public List<String> cookies;

	WebCookieManager() {

	}

	public static WebCookieManager getInstance() {
		if (instance == null) {
			synchronized (LoginManager.class) {
				if (instance == null) {
					instance = new WebCookieManager();
				}
			}
		}
		return instance;
	}

	//在访问url的情况下同步本地的cookie。
	public void syncCookies(Context context, String jsUrl) {
		if (jsUrl == null) {
			Log.i("GBCookieManager", "url不能为空");
			return;
		}

		if (cookies == null || cookies.size() == 0) {
			// A null or empty list is reloaded from storage on every sync.
			cookies = UserStorage.loadCookies(context);
		}

		CookieSyncManager.createInstance(context).sync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// 本地应该做一次清楚工作
		cookieManager.removeSessionCookie();
		// Every cookie is removed, not only this URL's, so afterwards the store holds only the
		// saved list.
		cookieManager.removeAllCookie();

		if (cookies != null) {
			for (String cookie : cookies) {
				cookieManager.setCookie(jsUrl, cookie);
			}
		}

		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 将返回的cookie保存到本地并且保存到内存中。
	 * 
	 * @param conn
	 */
	public void saveCookies(Context context, URLConnection conn) {
		Map<String, List<String>> header = conn.getHeaderFields();
		// The lowercase key is looked up and the list is replaced wholesale; it becomes null when
		// the response has no header under that key.
		cookies = header.get("set-cookie");

		UserStorage.storeCookies(context, cookies);
	}
}
