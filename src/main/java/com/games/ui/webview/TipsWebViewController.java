/*
 * Shows a URL in a full-screen overlay added over the activity's content and suspends the game
 * until the close button removes it. show inflates the layout, turns JavaScript on, copies the
 * stored cookies into the WebView cookie store, loads the page and sets the static isShowing flag.
 * close undoes this in reverse: it switches JavaScript off, detaches the view, clears the flag and
 * resumes the game.
 */
package com.games.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.games.a.R;
import com.games.sdk.ui.floating.GameStateManager;
import com.games.ui.webview.cookie.WebCookieManager;
import com.games.util.log.LogUtil;

public class TipsWebViewController {
	/**
	 * Static, so it reflects the latest show or close call of any instance.
	 */
	public static boolean isShowing;
	
	private View container;
	private GBProgressWebView webView;
	
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_tips_webview_close) {
				close();
			}
		}
	};
	
	private void suspendGame() {
		GameStateManager.getInstance().suspend();
	}
	
	private void resumeGame() {
		GameStateManager.getInstance().show();
	}
	
	public void close() { 
		if(container != null) {
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(false);
			((ViewGroup)container.getParent()).removeView(container);
		}
		
		// The flag is cleared and the game resumed even when show never ran and container is still
		// null.
		isShowing = false;
		
		resumeGame();
	}
	
	public void show(Activity activity, String url) {
		LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = inflate.inflate(R.layout.gb_webview_tips, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
		activity.addContentView(container, layoutParams);
		
		// The lookup goes through the activity rather than the inflated container.
		webView = activity.findViewById(R.id.gb_tips_webview);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		WebCookieManager.getInstance().syncCookies(activity, url);
		
		webView.loadUrl(url);
		LogUtil.warn("tips url", url);
		
		activity.findViewById(R.id.btn_tips_webview_close).setOnClickListener(closeListener);
		
		isShowing = true;
		
		suspendGame();
	}
}
