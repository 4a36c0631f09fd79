/*
 * Opens a signed web pay page for one product and tracks a single outstanding purchase. purchase
 * stores the activity and listener and calls startPurchase, which builds the uid, serverId and
 * productId request, shows it in a bridged WebView and marks a purchase as in progress. The
 * listener is answered once, either by finishPurchase with the result or by cancelPurchase when
 * the page's message callback fires, and both clear the in-progress flag.
 */
package com.games.sdk.iap;

import android.app.Activity;
import android.util.Log;

import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.sdk.tracker.TrackerManager;
import com.games.ui.webview.WebViewController;
import com.games.ui.webview.jsjava.RT20181121Charge;
import com.games.util.dialog.ToastUtil;
import com.games.util.loading.LoadingDialog;
import com.games.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class IapManager {
	private static String TAG = "GBIAPManager";
	private static IapManager instance;
	private Activity activity;
	private RT20181121SDKListener listener;
	/**
	 * True from the page being shown until finishPurchase or cancelPurchase; while set, new
	 * purchase calls start nothing, though they still replace the stored activity and listener.
	 */
	private boolean inProgress;

	public static synchronized IapManager getInstance() {
        if (instance == null) {
            instance = new IapManager();
        }
        return instance;
    }
	
	private void startPurchase(String product_id, String callback) {
		if(inProgress)
			return;
		if(AppConfig.getInstance().sdkConfig.loadingEnabled)
			LoadingDialog.show(activity);
		Map<String,String> postData=new HashMap<String,String>();
		// A missing user or serverId returns without showing a page or setting inProgress, and the
		// listener is not called.
		if(null==AppConfig.getInstance().user){
			LogUtil.warn("RT20181121SDK", "用户信息为空了");
			return;
		}
		
		postData.put("uid",AppConfig.getInstance().user.uid);
		if(null==AppConfig.getInstance().serverId){
			Log.e("RT20181121SDK", "serverId is null,区服id为空，请先调用\"RT20181121SDK.getInstance().serverInfo(playMap);\"具体请查看文档和demo");
			if(AppConfig.getInstance().logEnabled||AppConfig.getInstance().debug)
				ToastUtil.showToast(activity, "serverId is null,区服id为空，请先调用\"RT20181121SDK.getInstance().serverInfo(playMap);\"具体请查看文档和demo");
			return;
		}
		postData.put("serverId", AppConfig.getInstance().serverId);
		postData.put("productId", product_id);
		postData.put("quantity", "1");
		postData.put("callback",callback);
		
		// The signed parameters are appended to the pay page URL, and the debug flag selects which
		// base URL is used.
		String query = HttpUtil.buildSignedQuery(postData);
		String url = ApiPaths.buildUrl(AppConfig.getInstance().debug, ApiPaths.payPage);
		url = HttpUtil.appendQuery(url, query);
		WebViewController.getInstance().showUrlWithBridge(activity, url,"GBSDK", RT20181121Charge.class, new RT20181121SDKListener() {
			@Override
			public void message(boolean hide) {
				super.message(hide);
				// A message callback from the page is treated as a user cancel.
				cancelPurchase();
			}
		});
		TrackerManager.getInstance().trackPurchaseClick(product_id);
		// Set only after the page has been shown, so every early return above leaves new purchases
		// allowed.
		inProgress = true;
	}
	
	private void cancelPurchase() {
		if(listener != null) {
			listener.purchase(false, "User Cancel");
			listener = null;
		}
		inProgress = false;
	}

	public void purchase(Activity activity, String product_id, String callback, RT20181121SDKListener listener) {
		this.activity = activity;
		this.listener = listener;
		startPurchase(product_id, callback);
	}
	
	/**
	 * Reports only once: the listener is cleared so that a later finish or cancel does not call it
	 * again.
	 */
	public void finishPurchase(boolean success, String message) {
		if(listener != null) {
			listener.purchase(success, message);
			listener = null;
		}
		inProgress = false;
	}

}
