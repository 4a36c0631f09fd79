package com.games.a;

import com.games.sdk.model.RT20181121SDKUserModel;

/**
 * SDK回调监听
 */
public abstract class RT20181121SDKListener{


    /**
     * Every callback has an empty default, so a subclass overrides only the ones its call uses.
     * message(int) receives dialog codes, where -2 from the back-press dialog means the game is
     * exiting.
     */
    public void message(String msg){

    }

    /**
     * 结果回调
     * @param result
     */
    public void message(boolean result){

    }

    /**
     * checkUpload的回调
     * @param isCheck
     */
    public void checkUpload(boolean isCheck){

    }

    /**
     * FbLike 回调
     * @param object_id
     * @param action
     */
    public void fbLike(String object_id,String action){

    }

    /**
     * FbInvite 回调
     * @param msg
     */
    public void fbInvite(String msg){

    }

    /**
     * 购买结果回调
     * @param isSuccess
     * @param productId
     * @param serialId
     */
    public void purchase(boolean isSuccess,String productId,String serialId){


    }

    /**
     * 购买结果回调
     * @param isSuccess 是否成功
     * @param orderId 订单号
     */
    public void purchase(boolean isSuccess,String orderId){

    }

    /**
     * 购买结果回调
     * @param success 是否成功
     * @param productName 产品名
     * @param price 产品价格
     */
    public void purchase(boolean success,String productName,String price,String orderId) {

    }

    /**
     *点击取消按钮
     */
    public void purchaseCancel(){

    }

    /**
     * 登录后返回的结果
     * @param isSuccess
     * @param errorMsg
     * @param userModel
     */
    public void login(boolean isSuccess,String errorMsg,RT20181121SDKUserModel userModel){

    }

    /**
     * 登录后返回的结果，增加autoLogin参数
     * @param isSuccess
     * @param errorMsg
     * @param userModel
     * @param autoLogin
     */
    public void login(boolean isSuccess,String errorMsg,RT20181121SDKUserModel userModel,boolean autoLogin){

    }

    /**
     * 登出的返回信息
     * @param isSuccess
     */
    public void logout(boolean isSuccess){

    }

    /**
     * 登出的返回信息
     * @param userId 用户的id
     * @param isSuccess 是否登出成功
     */
    public void logout(boolean isSuccess, String userId){

    }

    /**
     * 消息码回调
     * @param i
     */
    public void message(int i){

    }

    /**
     * 统计回调
     * @param statsType
     */
    public void stats(String statsType){

    }

    public void tracker(String tracker){

    }
}
