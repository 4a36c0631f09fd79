/*
 * Drives a Google Play in-app purchase started from a WebView page, through server reporting and
 * consumption, keeping all state in one shared instance. start stores the SKU, payload and
 * JavaScript callback, then setup rebuilds the IabHelper. Once setup succeeds, the inventory is
 * queried, owned products are reported, and the stored SKU's purchase flow is launched. Purchase
 * results arrive through onActivityResult and purchaseListener, which report them via
 * reportPurchase. The server reply decides whether a matching pending purchase is consumed, and a
 * successful consume is reported again so that reply can fire the page's JavaScript callback;
 * pendingPurchases links these asynchronous steps by developer payload.
 */
package com.games.sdk.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.games.a.RT20181121SDKConstant;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.iap.billing.IabHelper;
import com.games.sdk.iap.billing.IabResult;
import com.games.sdk.iap.billing.Inventory;
import com.games.sdk.iap.billing.Purchase;
import com.games.sdk.model.AppConfig;
import com.games.sdk.net.request.receipt.ReceiptVerifier;
import com.games.util.loading.LoadingDialog;
import com.games.util.log.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

public class GoogleIapManager {
    private static String TAG = "GBGoogleIAPManager";
    private static GoogleIapManager instance;

    /**
     * Null until setup creates it and again after dispose, so every listener that may run after a
     * dispose checks it first.
     */
    public IabHelper helper;

    private WebView webView;
    /**
     * Set true only by a successful setup; launchPurchase refuses to start a flow until then.
     */
    private boolean setupDone;
    /**
     * SKU of the current request: if set, the inventory query ends by launching its purchase, and
     * purchaseListener forwards a success only when its SKU matches this one.
     */
    private String sku;
    private String extraData;
    /**
     * Script run in the stored WebView by runCallback; null or empty means nothing is run.
     */
    private String callbackJs;

    // 是否购买过
    private boolean alreadyOwned = false;
    private Activity activity;

    /**
     * Purchases reported to the server and not yet consumed; entries are matched by developer
     * payload against the topupId the server returns and removed after a successful consume.
     */
    private ArrayList<Purchase> pendingPurchases;

    /**
     * Lazily created single instance, synchronized so concurrent first calls share one manager and
     * one pending list.
     */
    public static synchronized GoogleIapManager getInstance() {
        if (instance == null) {
            instance = new GoogleIapManager();
        }
        return instance;
    }

    GoogleIapManager() {
        pendingPurchases = new ArrayList<Purchase>();
    }

    /**
     * 购买回调
     * result:购买结果
     * info:购买信息
     */
    private IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase info) {
            // Guards against a result that arrives after dispose has cleared the helper.
            if (helper == null) {
                LogUtil.warn(TAG, "mHelper is null.");
                return;
            }
            // Any failure first runs the page callback so the page learns the flow ended; for
            // response 7 the inventory is queried again, which reports the owned item to the
            // server and then relaunches the stored SKU.
            if (result.isFailure()) {
                runCallback();
                // 7: 商品已拥有
                if (result.getResponse() == 7) {
                    alreadyOwned = true;
                    try {
                        helper.queryInventoryAsync(queryListener);
                    } catch (IabHelper.IabAsyncInProgressException e1) {
                        e1.printStackTrace();
                    }
                }
                LogUtil.warn(TAG, "购买失败");
                LogUtil.warn(TAG, "购买失败 result.getResponse = " + result.getResponse());
                LogUtil.warn(TAG, "购买失败 result.toString = " + result.toString());
                return;
            }

            if (!verifyPurchase(info)) {
                LogUtil.warn(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            // 购买成功 更新
            if (info.getSku().equals(sku)) {
                LogUtil.warn(TAG, "Purchase successful.");
                reportPurchase("-2", info, (result.getResponse() + ":" + result.getMessage()));
            } else {
                LogUtil.warn(TAG, "Purchase sku is not equals.");
                reportPurchase("0", null, "Purchase sku is not equals.");
            }
        }
    };

    /**
     * 消耗完成回调
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.warn(TAG, "消耗回调 result message: " + result.getMessage());
            // Without a helper, the consumed purchase is reported under "-1" instead of "1", and
            // pendingPurchases is left as it is.
            if (helper == null) {
                reportPurchase("-1", purchase, result.getResponse() + ":" + "mHelper is null.");
                return;
            }
            // 消耗成功
            if (result.isSuccess()) {
                // Reporting "1" lets the server reply trigger runCallback; the pending entry with
                // the same payload is then dropped, and the break right after remove keeps the
                // loop from iterating the changed list.
                reportPurchase("1", purchase, (result.getResponse() + ":" + result.getMessage()));
                for (Purchase p : pendingPurchases) {
                    if (p.getDeveloperPayload().equalsIgnoreCase(purchase.getDeveloperPayload())) {
                        pendingPurchases.remove(p);
                        break;
                    }
                }
            } else {
                // 消耗失败回调
                LogUtil.warn(TAG, "Error while consuming: " + result);
            }
        }
    };

    /**
     * 恢复购买回调
     */
    private IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                // A failed query only shows a toast; the stored SKU's purchase is still launched
                // below.
                Toast.makeText(activity, "error", Toast.LENGTH_LONG).show();
            } else {
                // Each configured product found owned is reported under "-2", so the server reply
                // can lead to its consumption.
                for (String productId : AppConfig.getInstance().sdkConfig.productIdSet) {
                    // 获取账户服务器上的 购买信息
                    Purchase purchase = inventory.getPurchase(productId);
                    if (null != purchase) {
                        LogUtil.warn(TAG, "需要处理的productId = " + productId);
                        reportPurchase("-2", purchase, (result.getResponse() + ":" + result.getMessage()));
                    }
                }
            }
            // The inventory query is the step that starts the purchase requested by start; with no
            // stored SKU it only recovers owned purchases.
            if (sku != null) {
                launchPurchase(sku, extraData);
            }
        }
    };

    /**
     * If another async operation is running, the error is only printed, so the purchase stays
     * pending and no consume result is reported.
     */
    private void consume(Purchase purchase, IabHelper.OnConsumeFinishedListener consumeListener) {
        try {
            helper.consumeAsync(purchase, consumeListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }


    /**
     * 通知服务器
     */
    private void reportPurchase(String status, Purchase purchase, String message) {

        // 需要使用带排序的 Map  才行
        TreeMap<String, String> param = new TreeMap<String, String>(new Comparator<String>() {
            // Plain lexicographic order, so the keys iterate as message, purchaseData,
            // purchaseSign, status.
            public int compareKeys(String object1, String object2) {
                return object1.compareTo(object2);
            }

            @Override
            public int compare(String object1, String object2) {
                return compareKeys(object1, object2);
            }
        });

        // With no purchase, both fields are sent as empty strings, as in the SKU-mismatch report.
        String purchaseData = "";
        String purchaseSign = "";
        if (null != purchase) {
            purchaseData = purchase.getOriginalJson();
            purchaseSign = purchase.getSignature();
            // Every reported purchase is remembered so the topupId in the server reply can be
            // matched back to it.
            pendingPurchases.add(purchase);
        }

        // 设置参数
        param.put("status", status);
        param.put("purchaseData", purchaseData);
        param.put("purchaseSign", purchaseSign);
        param.put("message", message);

        // 发送通知
        ReceiptVerifier receiptVertifier = new ReceiptVerifier();
        receiptVertifier.verifyReceipt(param, new RT20181121SDKListener() {
            @Override
            public void purchase(boolean success, String message, final String topupId, final String resultStatus) {
                super.purchase(success, message, topupId, resultStatus);

                // Posted to the UI thread of the activity set by setup, which the WebView call in
                // runCallback needs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // resultStatus is the status this report was sent with, not a server code.
                        // After a "-2" report, every pending purchase whose payload equals the
                        // returned topupId is consumed; after a "1" report, sent once a consume
                        // has succeeded, the page callback runs.
                        if (resultStatus != null && resultStatus.equalsIgnoreCase("-2")) {
                            for (Purchase p : pendingPurchases) {
                                Log.i(TAG, "getDeveloperPayload =" + p.getDeveloperPayload());
                                if (p.getDeveloperPayload().equalsIgnoreCase(topupId)) {
                                    Log.i(TAG, "topupId = " + topupId);
                                    consume(p, consumeListener);
                                }
                            }
                        } else if (resultStatus != null && resultStatus.equalsIgnoreCase("1")) {
                            runCallback();
                        }

                    }
                });

            }
        });
    }


    /**
     * 安全验证（目前不做校验，始终返回 true）
     */
    private boolean verifyPurchase(Purchase info) {
        String signData = info.getDeveloperPayload();
        return true;
    }


    /**
     * 运行回调
     */
    private void runCallback() {
        LogUtil.warn(TAG, "onBuyFinish =" + callbackJs);
        if (callbackJs != null && !callbackJs.equals("")) {
            // Runs the callback as a javascript: URL in the page that called start.
            webView.loadUrl("javascript:" + callbackJs);
        }
    }

    /**
     * The hosting activity must forward its results here so the helper can deliver the purchase
     * outcome to purchaseListener; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RT20181121SDKConstant.GOOGLE_IAP_REQUEST_CODE:
                if (helper != null) {
                    helper.handleActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    public void setup(Activity act) {
        // Any previous helper is disposed first, so each start gets a fresh billing connection.
        dispose();
        activity = act;

        String base64 = AppConfig.getInstance().sdkConfig.googleBase64;
        // Without the key no helper is created, and nothing is queried or launched for this
        // request.
        if (base64 == null) {
            LogUtil.warn(TAG, "Google Play的Base64为空");
            return;
        }
        LogUtil.warn(TAG, "Creating IAB helper.");
        helper = new IabHelper(activity, base64);

        LogUtil.warn(TAG, "Starting setup.");
        helper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                LogUtil.warn(TAG, "Setup finished.");
                LogUtil.warn(TAG, "Setup finished. result message = " + result.getMessage());

                // On failure setupDone is left unchanged and the flow stops, so no purchase is
                // launched and no page callback runs.
                if (!result.isSuccess()) {
                    Log.i(TAG, "设备不支持（Goolge Play）billing支付功能,或者账号不在测试列表里面");
                    return;
                }
                setupDone = true;
                // dispose may have cleared the helper before this asynchronous result arrived.
                if (helper == null)
                    return;

                LogUtil.debug(TAG, "Setup successful. Querying inventory.");
                try {
                    helper.queryInventoryAsync(queryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Entry point from the page: the values are stored for the listeners. The WebView's context
     * must be an Activity, or the cast throws ClassCastException.
     */
    public void start(WebView web, String sku, String extraData, String callbackJs) {
        this.sku = sku;
        this.extraData = extraData;
        this.webView = web;
        this.callbackJs = callbackJs;
        setup((Activity) web.getContext());
    }

    /**
     * 发起支付
     */
    public void launchPurchase(String sku, String extra) {
        // The loading dialog is dismissed before the setup check, so it closes even when no flow
        // starts.
        if (AppConfig.getInstance().sdkConfig.loadingEnabled)
            LoadingDialog.dismiss();
        LogUtil.warn(TAG, "Problem setting up In-app Billing: " + sku);
        // Nothing starts before a successful setup; the log only tells a missing or empty key
        // apart from a failed setup.
        if (!setupDone) {
            if (AppConfig.getInstance().sdkConfig.googleBase64 != null && !"".equals(AppConfig.getInstance().sdkConfig.googleBase64)) {
                Log.i(TAG, "设备不支持（Goolge Play）billing支付功能,或者账号不在测试列表里面");
            } else {
                Log.i(TAG, "没有base64的数值");
            }
            return;
        }

        try {
            // extra goes in as the developer payload, which later has to equal the server's
            // topupId for the purchase to be consumed.
            helper.launchPurchaseFlow(this.activity, sku, RT20181121SDKConstant.GOOGLE_IAP_REQUEST_CODE, purchaseListener, extra);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    public void dispose() {
        if (helper != null) {
            try {
                // If an async operation is in progress, dispose throws; the exception is printed
                // and the helper reference is dropped anyway.
                helper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        helper = null;
    }
}
