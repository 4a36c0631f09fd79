/*
 * Static methods the floating-menu page calls through the bridge: one closes the overlays and logs
 * out, the other lets the page upload an image. uploadImage holds the page's arguments and
 * requests permission with code 2. When permissionGrant, forwarded from the host activity, reports
 * a grant, localImageUpload stores the JavaScript callback and the signed parameters in the static
 * fields and opens the image picker. WebViewController.onActivityResult then uploads the chosen
 * image and answers the callback.
 */
package com.games.ui.webview.jsjava;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.net.HttpUtil;
import com.games.sdk.ui.login.LoginManager;
import com.games.ui.webview.WebViewController;
import com.games.util.permission.PermissionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RT20181121Float {

	public static final String UPLOAD_IMAGE_INFO = "info";
	/**
	 * Set while an upload is pending; WebViewController clears it after calling it or when the
	 * pick is cancelled.
	 */
	public static JsCallback uploadCallback;
	/**
	 * Signed form fields sent with the file, rebuilt for each upload.
	 */
	public static Map<String, String> uploadParamMap;

	public static void afterLogout(WebView webView) {
		// Both overlays close before the logout callback is checked, so they close even when no
		// logout follows.
		WebViewController.getInstance().close();
		LoginManager.getInstance().closeOverlay();

		if (LoginManager.getInstance().logoutCallback == null) {
			return;
		}

		LoginManager.getInstance().logout((Activity) webView.getContext(), new RT20181121SDKListener() {
			@Override
			public void logout(boolean inGame) {
				super.logout(inGame);
				LoginManager.getInstance().logoutCallback.logout(true);
				AppConfig.getInstance().loggedIn = false;
			}
		});

	}


	// 上传图片
	public static void uploadImage(WebView webView, String info, JsCallback callback) {
		mWebView = webView;
		mInfo = info;
		mJSCallback = callback;

		PermissionUtil.requestPermission((Activity) webView.getContext(), 2, mPermissionGrant);
	}

	private static WebView mWebView;
	private static String mInfo;
	private static JsCallback mJSCallback;

	// 检测授权结果
	private static PermissionUtil.PermissionCallback mPermissionGrant = new PermissionUtil.PermissionCallback() {
		@Override
		public void onGranted(int requestCode) {
			switch (requestCode) {
				case 2: // 写外部存储权限
					Log.i("FortumoActivity", "CODE_WRITE_EXTERNAL_STORAGE grant");

					localImageUpload(mWebView, mInfo, mJSCallback);
					break;
				default:
					break;
			}
		}
	};

	// The answer to the storage request that uploadImage made
	public static void permissionGrant(Context context, int requestCode, String[] permissions, int[] grantResults) {
		// Acts only on code 2 while a request is held; mWebView is cleared afterwards, so a
		// repeated result is ignored.
		if (requestCode == 2 && mWebView != null) {
			PermissionUtil.onRequestPermissionsResult((Activity) context, requestCode, permissions, grantResults, mPermissionGrant);
			mWebView = null;
		}
	}

	private static void localImageUpload(WebView webView, String info, JsCallback callback) {
		// Only one upload runs at a time: while a callback waits, new requests are dropped without
		// answering the page.
		if (uploadCallback != null) {
			return;
		}

		uploadCallback = callback;

		Map<String, String> params = new HashMap<String, String>();
		params.put(UPLOAD_IMAGE_INFO, info);

		uploadParamMap = HttpUtil.commonParams(params);
		// The signature covers the common parameters plus info and is added afterwards, so it is
		// not part of what it signs.
		String signature = HttpUtil.signValues(uploadParamMap);
		uploadParamMap.put("signature", signature);

		File file = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				, "TestApp");
		if (!file.exists()) {
			file.mkdirs();
		}

		// A new name from the current time in milliseconds on each call; this Uri is what
		// loadFromIntent falls back to when the result carries no Intent.
		UploadConstants.imageUri = Uri.fromFile(new File(file.toString() + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis())
				+ ".png"));

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra("capture", true);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, UploadConstants.imageUri);

		Intent pickPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
		pickPhotoIntent.putExtra("file", true);
		pickPhotoIntent.setType("image/*");

		((Activity) webView.getContext()).startActivityForResult(pickPhotoIntent, UploadConstants.requestCode);
	}
}
