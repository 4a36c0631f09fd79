/*
 * Sends a signed purchase report to the receipt endpoint and hands the reply to a listener. The
 * caller's sorted map is signed and posted with retry. The reply's boolean status and its optional
 * data.message and data.topupId are passed on together with the status value the caller sent,
 * which GoogleIapManager uses to choose its next step.
 */
package com.games.sdk.net.request.receipt;

import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.util.log.LogUtil;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptVerifier {
    private static String TAG = "GBHttpReceiptRequest";

    /**
     * 验证谷歌回参
     */
    public void verifyReceipt(final TreeMap<String, String> param, final RT20181121SDKListener listener) {
        String paramStr = HttpUtil.buildSignedQuery(param);
        LogUtil.warn(TAG, "paramStr = " + paramStr);

        String url = ApiPaths.buildUrl(AppConfig.getInstance().debug, ApiPaths.receiptGoogleWallet);
        LogUtil.warn(TAG, "url = " + url);
        // Read before the post so the reply callback can echo the status this report was sent
        // with.
        final String status = param.get("status");
        HttpUtil.postWithRetry(url, paramStr, 0L, 5000L, new HttpUtil.ResponseCallback() {
            @Override
            public void onResponse(String receipt) {
                LogUtil.warn(TAG, "receipt = " + receipt);
                try {
                    JSONObject object = new JSONObject(receipt);
                    // getBoolean throws if status is missing or not a boolean; that error and
                    // malformed JSON are only printed, and the listener is never called.
                    boolean success = object.getBoolean("status");
                    JSONObject jsonObject = object.optJSONObject("data");
                    String message = "";
                    String topupId = "";
                    // Without a data object, message and topupId stay empty, so no pending
                    // purchase can match the topupId.
                    if (null != jsonObject) {
                        message = jsonObject.optString("message");
                        topupId = jsonObject.optString("topupId");
                    }
                    if (listener != null) {
                        listener.purchase(success, message, topupId, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
