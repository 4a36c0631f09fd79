/*
 * Runs one shared full-screen web page overlay with back, forward, refresh and close buttons, and
 * the image upload the page starts through an activity result. showUrl suspends the game, adds the
 * layout and loads the URL with synced cookies. Its listener and bridge variants store a callback
 * first. close releases the view, notifies the stored listeners and resumes the game. The host
 * activity must forward onActivityResult here: a waiting page file input gets the picked Uri, and
 * otherwise the image is uploaded and its name and URL go to the JavaScript callback held in
 * RT20181121Float.
 */
package com.games.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.ui.floating.GameStateManager;
import com.games.sdk.ui.login.LoginManager;
import com.games.ui.webview.cookie.WebCookieManager;
import com.games.ui.webview.jsjava.DelayedExecutor;
import com.games.ui.webview.jsjava.FileUtil;
import com.games.ui.webview.jsjava.JsCallback;
import com.games.ui.webview.jsjava.RT20181121Float;
import com.games.ui.webview.jsjava.UploadConstants;
import com.games.util.log.LogUtil;

public class WebViewController {
	/**
	 * Created lazily by getInstance, whose double check locks on LoginManager.class, the same
	 * monitor WebCookieManager uses.
	 */
	private static WebViewController instance = null;
	private View container;
	private GBProgressWebView webView;
	private Context context;
	private RT20181121SDKListener closeListener;
	private RT20181121SDKListener callback;
	/**
	 * Set at the start of showUrl and cleared on every path through close.
	 */
	public boolean isOpen;
	
	WebViewController() { }
	
	public static WebViewController getInstance() {
		if(instance == null) {
			synchronized (LoginManager.class) {
				if(instance == null) {
					instance = new WebViewController();
				}
			}
		}
		return instance;
	}
	
	private void loadFromIntent(Intent data, int position) {
		Uri selectImageUri;
		// Without an Intent, falls back to UploadConstants.imageUri, the file name reserved before
		// the picker opened.
		if (data == null) {
			selectImageUri = UploadConstants.imageUri;
		} else {
			selectImageUri = data.getData();
		}

		if (selectImageUri == null) {
			return;
		}

		// FileUtil.getPath turns the Uri into a path, and the path's extension then picks the MIME
		// type.
		uploadFile(FileUtil.getPath(context, selectImageUri));
	}
	
	private void uploadFile(String path) {
		String url = ApiPaths.buildUrl(AppConfig.getInstance().debug, ApiPaths.serviceUpload);
		
		// Example: a path ending in ".jpg" gives extension "jpg" and "image/jpeg"; an unknown or
		// missing extension gives null, which becomes "image/png" below.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
		
		if (mimeType == null) {
            mimeType = "image/png";
        }
		
		LogUtil.info("mimeType ", mimeType);

		// When the upload resolves, the file name and URL are passed to the waiting JavaScript
		// callback 50 ms later. uploadCallback is then cleared, whether the call worked or threw,
		// so localImageUpload accepts the next upload.
		final UploadTask upload = new UploadTask((Activity) context, new StringResolver() {
			@Override
			public String resolve(final String name, final String url) {
				if (RT20181121Float.uploadCallback != null) {
					DelayedExecutor.postDelayed(50, new Runnable() {
						@Override
						public void run() {
							try {
								RT20181121Float.uploadCallback.call(name, url);
								RT20181121Float.uploadCallback = null;
							} catch (JsCallback.CallbackException e) {
								RT20181121Float.uploadCallback = null;
								e.printStackTrace();
							}
						}
					});
				}
				return null;
			}
		}, RT20181121Float.uploadParamMap);
		
		upload.execute(new String[]{path, mimeType, url, "upload"});
	}
	
	private void suspendGame() {
		GameStateManager.getInstance().suspend();
	}
	
	private void resumeGame() {
		GameStateManager.getInstance().show();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes belong to other callers and are left alone.
		if(requestCode != UploadConstants.requestCode) {
			return;
		}
		if (UploadConstants.filePathCallback != null) {
			// The picked file, or null when the pick was cancelled.
			UploadConstants.filePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
					? new Uri[]{data.getData()} : null);
			// Cleared so that a later result under the same code takes the upload path instead.
			UploadConstants.filePathCallback = null;
			return;
		}
		// A cancelled pick uploads nothing, and the page may ask again.
		if (resultCode != Activity.RESULT_OK) {
			RT20181121Float.uploadCallback = null;
			return;
		}
		loadFromIntent(data, 0);
	}

	public void showUrl(Activity activity, String url) {
		isOpen = true;
		
		suspendGame();
		
		// Kept because uploadFile casts it to Activity when the result arrives later.
		context = activity;
		// Each call inflates and adds a new container, and the fields then point at the newest
		// one, so close removes only that one.
		container = LayoutInflater.from(activity).inflate(R.layout.gb_webview, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        activity.addContentView(container, layoutParams);
		webView = activity.findViewById(R.id.gb_webview);
		WebSettings settings = webView.getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		
		WebCookieManager.getInstance().syncCookies(activity, url);
		
		webView.loadUrl(url);
		LogUtil.warn("WebView", url + "");
		
		ImageButton backButton = activity.findViewById(R.id.btn_webview_back);
		backButton.setOnClickListener(buttonListener);
		ImageButton forwardButton = activity.findViewById(R.id.btn_webview_forward);
		forwardButton.setOnClickListener(buttonListener);
		
		activity.findViewById(R.id.btn_webview_refresh).setOnClickListener(buttonListener);
		activity.findViewById(R.id.btn_webview_close).setOnClickListener(buttonListener);
		
		RelativeLayout bar = activity.findViewById(R.id.gb_webview_bar);
		webView.setNavigationViews(bar, backButton, forwardButton);
	}
	
	public void showUrlWithListener(Activity activity, String url, RT20181121SDKListener callback) {
		this.callback = callback;
		showUrl(activity, url);
	}
	
	public void showUrlWithBridge(Activity activity, String url, String bridgeUrl, Class bridgeClass, 
			RT20181121SDKListener closeListener) {
		this.closeListener = closeListener;
		
		showUrl(activity, url);
		
		// Must come after showUrl, which is where webView is assigned for this page.
		webView.setJsBridge(bridgeUrl, bridgeClass);
		
		// With this config flag set, the payment page loads hidden, and setHidePayPage from the
		// page can show it later.
		if(AppConfig.getInstance().sdkConfig.hidePayPage) {
			hide();
		}
	}
	
	public void hide() {
		if(container != null) {
			container.setVisibility(View.INVISIBLE);
		}
	}
	
	public void show() {
		if(container != null) {
			container.setVisibility(View.VISIBLE);
		}
	}
	
	public void close() {
		// With no page shown, close still clears isOpen and resumes the game, so callers can call
		// it unconditionally.
		if(container == null || webView == null) {
			isOpen = false;
			resumeGame();
			return;
		}
		
		webView.release();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(false);
		
		if(container != null && container.getParent() != null) {
			((ViewGroup)container.getParent()).removeView(container);
		}
		
		// closeListener is kept after it fires, so it fires again on later closes until another
		// showUrlWithBridge replaces it; callback fires only once and is cleared.
		if(closeListener != null) {
			closeListener.message(true);
		}
		
		if(callback != null) {
			callback.message(true);
			callback = null;
		}
		
		isOpen = false;
		
		resumeGame();
	}
	
	/**
	 * Clicks are matched by view id; back, forward and refresh act on whichever WebView the field
	 * holds at click time.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if(id == R.id.btn_webview_back) {
				webView.goBack();
			} else if(id == R.id.btn_webview_forward) {
				webView.goForward();
			} else if(id == R.id.btn_webview_refresh) {
				webView.reload();
			} else if(id == R.id.btn_webview_close) {
				close();
			}
		}
	};
}
