/*
 * Static methods the payment page's JavaScript calls through the bridge. They show, hide or close
 * the shared overlay, start binding or logout, report charge events to the tracker and finish the
 * in-app purchase flow. They also start BluePay payments, which run callBluePay, then on API 23
 * and above the SMS and phone permission request, then permissionGrant from the host activity,
 * then callBluePayGrant, Client.init and buyWithBluePay. While the permission dialog is open the
 * request is held in static fields. Results reach JavaScript through JsCallback, posted with a 50
 * ms delay.
 */
package com.games.ui.webview.jsjava;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.ClientHelper;
import com.bluepay.pay.IPayCallback;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.iap.GoogleIapManager;
import com.games.sdk.iap.IapManager;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.PayRequest;
import com.games.sdk.tracker.TrackerManager;
import com.games.sdk.ui.login.LoginManager;
import com.games.ui.webview.WebViewController;
import com.games.util.log.LogUtil;
import com.games.util.permission.PermissionUtil;

public class RT20181121Charge {
	private static String TAG = RT20181121Charge.class.getSimpleName();
	/**
	 * Holds the latest result string the page sent through either of the two setters below.
	 */
	private static String topupResult;
	
	public static void setHidePayPage(final WebView webView, final boolean isHide) {
		if (isHide) {
			// Acts on the shared WebViewController rather than on the WebView passed in.
			WebViewController.getInstance().hide();
		} else {
			WebViewController.getInstance().show();
		}
	}

	public static void closeWindow(final WebView webView) {
		LogUtil.warn(TAG, "关闭WebView窗口");
		WebViewController.getInstance().close();
	}
	
	public static void webBinding(WebView webView) {
		// The WebView's context is cast to Activity, so the page must be hosted in one.
		LoginManager.getInstance().startBind((Activity) webView.getContext(), null);
	}
	
	public static void tokenExpire(WebView webView) {
		LoginManager.getInstance().logout((Activity) webView.getContext());
	}

	public static void afterLogout(WebView webView) {
		// Without a logout callback from the game, nothing happens, not even the logout.
		if (LoginManager.getInstance().logoutCallback == null) {
			return;
		}

		// When logout completes, the game's callback is told it happened in game and the logged-in
		// flag is cleared.
		LoginManager.getInstance().logout((Activity) webView.getContext(), new RT20181121SDKListener() {
			@Override
			public void logout(boolean inGame) {
				super.logout(inGame);
				LoginManager.getInstance().logoutCallback.logout(true);
				AppConfig.getInstance().loggedIn = false;
			}
		});
	}

	public static void setTopupResult(WebView webView, String topupResult) {
		RT20181121Charge.topupResult = topupResult;
		LogUtil.warn(TAG, "setTopupResult = " + topupResult);
	}
	
	public static void pruchaseResult(WebView webView, String topupResult) {
		RT20181121Charge.topupResult = topupResult;
		LogUtil.warn(TAG, "setTopupResult = " + topupResult);
	}
	
	public static void onChargeRequest(final WebView webView, String chargeOrderID, String price,
									   String currency, String productName, String channel, String extend) {
		// The tracker takes channel last, after extend, unlike the bridge method's order.
		TrackerManager.getInstance().trackIapRequest(chargeOrderID, productName, price, currency, extend,
				channel);
	}

	public static void onChargeSuccess(final WebView webView, final String chargeOrderId) {
		TrackerManager.getInstance().trackPurchaseSuccess(chargeOrderId);

		// Success and failure both finish the pending IapManager purchase, with a flag and a
		// message.
		IapManager.getInstance().finishPurchase(true, "purchase success");
	}

	public static void onChargeFailed(final WebView webView, String chargeOrderId, String reason) {
		TrackerManager.getInstance().trackIapFailed(chargeOrderId, reason);

		IapManager.getInstance().finishPurchase(false, reason);
	}

	//google wallet接口调用
	public static void GoogleWallet(WebView webView,String productId,String cporderid,String callback) {

		GoogleIapManager manager = GoogleIapManager.getInstance();
		manager.start(webView,productId,cporderid,callback);
	}


	public static void wxPay(WebView webView,String jsonString,String callback){
		LogUtil.warn(TAG,"jsonString = "+jsonString);
		LogUtil.warn(TAG,"callback = "+callback);
	}


	//bluepay接口调用
	private static boolean isRequestBluePay; // 是否正在等待授权后发起bluepay支付
	/**
	 * These three hold the request from callBluePay while the permission dialog is open, and
	 * mPermissionGrant reads them back.
	 */
	private static WebView mWebView;
	private static String mJson;
	private static JsCallback mJsCallback;

	public static void buyWithBluePay(final WebView webView, final String json, final JsCallback callback) {
		LogUtil.warn("json = ", json);
		// PayRequest parses the JSON, and its method picks the SDK call below; an unknown method
		// starts nothing and never answers the callback.
		final PayRequest request = new PayRequest(json);
		// 通过 IPayCallback 获取返回值
		final BluePay bluePay = BluePay.getInstance();

		IPayCallback ipayCallback = new IPayCallback() {
			// 将支付结果转成文字后回调给JS
			@Override
			public void onFinished(final BlueMessage message) {
				String result;
				// Example: code 201 gives the "remaining steps" text, and any code other than 200,
				// 201 or 603 gives "Fail"; the page receives both the numeric code and the text.
				if( message.getCode() == 200 ) {
					result = "Success";
				} else if( message.getCode() == 201 ) {
					result = "Request success, but need to complete the remaining steps.";
				} else if( message.getCode() == 603 ) {
					result = "User cancel";
				} else {
					result = "Fail";
				}

				final String finalResult = result;
				DelayedExecutor.postDelayed(50, new Runnable() {
					@Override
					public void run() {
						try {
							callback.call(message.getCode(), finalResult);
						} catch (JsCallback.CallbackException e) {
							e.printStackTrace();
						}
					}
				});
			}

			// 返回一个transactionId
			@Override
			public String onPrepared() {
				// Each payment gets a fresh transaction id from ClientHelper.
				return ClientHelper.generateTid();
			}
		};

		switch (request.method) {
			case "payBySMS":
				bluePay.payBySMS( (Activity)webView.getContext(), request.transactionId, request.currency,
						request.price, 0,
						request.propsName, true, ipayCallback );
				break;
			case "payBySMSV2":
				bluePay.payBySMSV2( (Activity) webView.getContext(), request.transactionId, request.currency,
						request.price, 0,
						request.propsName, "", true, ipayCallback );
				break;
			case "payByCashcard":
				// Only the cash card path sets the SDK's orientation first, from the app config.
				BluePay.setLandscape(AppConfig.getInstance().isLandscape());
				bluePay.payByCashcard( (Activity) webView.getContext(), request.customId, request.transactionId,
						request.propsName, request.publisher,
						request.cardNo, request.serialNo, ipayCallback);
				break;
			case "payByWallet":
				bluePay.payByWallet( (Activity) webView.getContext(), request.customId, request.transactionId,
						request.currency, request.price,
						request.propsName, request.publisher, request.scheme, true, ipayCallback );
				break;
			case "payByBank":
				bluePay.payByBank( (Activity) webView.getContext(), request.transactionId, request.currency,
						request.price, request.propsName,
						request.publisher, true, ipayCallback );
				break;
			default:
				break;
		}
	}



	// 6.0以上先申请权限, 授权后再发起支付
	public static void callBluePay(final WebView webView, String json, final JsCallback callback) {
		// Below API 23 permissions are granted at install, so init and payment start at once.
		if (Build.VERSION.SDK_INT < 23) {
			callBluePayGrant(webView, json, callback);
			return;
		}
		mWebView = webView;
		mJson = json;
		mJsCallback = callback;
		// Marks that a grant should go on to the payment; permissionGrant clears it after any
		// result.
		isRequestBluePay = true;

		PermissionUtil.requestSmsPhonePermissions((Activity) webView.getContext(), mPermissionGrant
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	// 已经授权，进行支付调用
	public static void callBluePayGrant(final WebView webView, final String json, final JsCallback callback) {
		// Null or empty JSON starts nothing and never answers the page.
		if (json != null && !json.equals("")) {
			Client.init((Activity)webView.getContext(), new BlueInitCallback() {
				@Override
				public void initComplete(final String code, final String message) {
					DelayedExecutor.postDelayed(50, new Runnable() {
						@Override
						public void run() {
							try {
								// The page first receives the init result; only a "200" code goes
								// on to the payment, so the same callback can fire twice, once for
								// init and once for the payment.
								callback.call(Integer.parseInt(code), message);
							} catch (JsCallback.CallbackException e) {
								e.printStackTrace();
							}
							if(code.equals("200")) {
								buyWithBluePay(webView, json, callback);
							}
						}
					});
				}

			});
		}
	}

	// 检测授权结果
	private static PermissionUtil.PermissionCallback mPermissionGrant = new PermissionUtil.PermissionCallback() {
		@Override
		public void onGranted(int requestCode) {
			switch (requestCode) {
				case 102: // 短信与电话状态权限
					Log.i("pay permssion", "sms phone state grant");
					// Continues only while a request is still held and flagged.
					if (mWebView != null && mJson != null && mJsCallback != null && isRequestBluePay) {
						callBluePayGrant(mWebView, mJson, mJsCallback);
					}
					break;
				default:
					break;
			}
		}
	};

	public static void permissionGrant(Context context, int requestCode, String[] permissions, int[] grantResults) {
		// Results are passed on only while a request is held; the flag is cleared whatever the
		// result, so a later grant does not restart an old payment.
		if (mWebView != null && mJson != null && mJsCallback != null && isRequestBluePay) {
			PermissionUtil.onRequestPermissionsResult((Activity) context, requestCode, permissions, grantResults, mPermissionGrant);
		}
		isRequestBluePay = false;
	}

}
