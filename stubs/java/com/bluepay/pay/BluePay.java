/*
 * Every pay method ignores its activity, ids, card data and dialog flag. It asks the callback for
 * a transaction id, logs under tag BluePay and answers NOT_PAID (404), where the real BluePay
 * library runs the chosen payment channel.
 */
package com.bluepay.pay;

/*
 * Stand-in for BluePay's payment channels. Nothing here takes a payment: each pay call asks the
 * callback for a transaction id and answers NOT_PAID with it.
 */

import android.app.Activity;
import android.util.Log;

public class BluePay {
    public static final int NOT_PAID = 404;
    private static final BluePay instance = new BluePay();
    private static boolean landscape;

    public static BluePay getInstance() {
        return instance;
    }

    public static void setLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }

    public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
                         String propsName, boolean showDialog, IPayCallback callback) {
        notPaid("SMS", price, currency, callback);
    }

    public void payBySMSV2(Activity activity, String transactionId, String currency, String price, int smsId,
                           String propsName, String promotionId, boolean showDialog, IPayCallback callback) {
        notPaid("SMS", price, currency, callback);
    }

    public void payByCashcard(Activity activity, String customId, String transactionId, String propsName,
                              String publisher, String cardNo, String serialNo, IPayCallback callback) {
        notPaid("cash card " + publisher, null, null, callback);
    }

    public void payByWallet(Activity activity, String customId, String transactionId, String currency, String price,
                            String propsName, String publisher, String scheme, boolean showDialog, IPayCallback callback) {
        notPaid("wallet " + publisher, price, currency, callback);
    }

    public void payByBank(Activity activity, String transactionId, String currency, String price, String propsName,
                          String publisher, boolean showDialog, IPayCallback callback) {
        notPaid("bank " + publisher, price, currency, callback);
    }

    private void notPaid(String channel, String price, String currency, IPayCallback callback) {
        String tid = callback.onPrepared();
        Log.i("BluePay", channel + " " + price + " " + currency + " not paid, tid " + tid);
        callback.onFinished(new BlueMessage(NOT_PAID, tid, "Not paid: the BluePay stand-in takes no payment"));
    }
}
