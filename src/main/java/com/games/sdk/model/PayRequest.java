/*
 * Payment request parsed from a JSON string: the constructor copies ten string fields by key with
 * optString, so an absent key yields an empty string rather than null.
 */
package com.games.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

//支付请求实体
public class PayRequest {
    public  String method; //充值方式
    public  String publisher; //渠道
    public  String serialNo; //序列号
    public  String price;  //价格
    public  String currency; //币种
    public  String customId; //自定义ID
    public  String propsName; //商品名称
    public  String transactionId; //订单号
    public  String cardNo; //卡号
    public  String scheme; //跳转url scheme

    public PayRequest(String jsonData) {
        try {
            JSONObject object = new JSONObject(jsonData);
            this.method = object.optString("method");
            this.publisher = object.optString("publisher");
            this.transactionId = object.optString("transactionId");
            this.currency = object.optString("currency");
            this.price = object.optString("price");
            this.customId = object.optString("customId");
            this.propsName = object.optString("propsName");
            this.cardNo = object.optString("cardNo");
            this.serialNo = object.optString("serialNo");
            this.scheme = object.optString("scheme");
        } catch (JSONException e) {
            // Unparseable input is only printed; the object is still built, with every field left
            // null.
            e.printStackTrace();
        }
    }
}
