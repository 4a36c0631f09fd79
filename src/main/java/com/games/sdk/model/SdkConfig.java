package com.games.sdk.model;

import android.graphics.Rect;

import java.util.ArrayList;

public class SdkConfig {
    //网络配置
    public String fansPage;  //facebook 粉丝页
    public String inviteButtonUrl;  //facebook 邀请按钮地址
    public  String previewImageUrl; //facebook 预览图地址
    public String bulletinUrl; //公告地址
    public String facebookId;  //facebook id
    public String language; //切换语言
    public String publisher;  //发行商
    public boolean enabled;  //配置已加载
    public  String tapDbAppId; //tapDb appId
    public  String fortumoServiceId;  //fortumo serviceId
    public String upaySecret; //upay 密钥
    public String appsFlyerDevKey;  //AppsFlyer devKey
    public String upayAppKey; //upayKey
    public String fortumoInAppSecret; //fortumo inAppSecret
    public String upayBuildDate; //upay 打包日期
    public String upayChannelKey; //upayChannel

    public String appLinkUrl;  //facebook appLinkUrl
    public String googleBase64; //google base64
    public String bluePaySecret;  //bluePay 密钥
    public boolean debug;  //调试模式
    /**
     * Starts as an empty rect, so readers never see null before a real safe area is assigned.
     */
    public Rect safeArea = new Rect(0,0,0,0);   //安全区域
    public String tapDbChannel; //tapDb 渠道
    public String bluePayProductId;  //bluePay productId
    public int updateCustomerTime; //客诉间隔(分钟),0为关闭轮询
    public int payCloseType; //payCloseType
    public int copyrightIssue; //copyrightIssue
    public boolean hidePayPage;  //隐藏支付页面
    public boolean tapDbDebug; //tapdbDebug
    public String shareLink;  //分享链接
    public int brandMode;  //帐号表单登录文字模式, 1 = 使用 brandName
    public String brandName;  //帐号表单登录文字
    public boolean loadingEnabled;  //支付时显示加载框

    public ArrayList<String> testUsers = new ArrayList<String>();  // 测试用户uid
    public ArrayList<String> loginList = new ArrayList<String>();  // 登录方式
    public ArrayList<String> productIdSet = new ArrayList<String>();  // 商品id

    /**
     * Package-private, so only this package can create one; AppConfig holds the shared instance.
     */
    SdkConfig() {
    }

    //判断uid是否为测试用户（忽略大小写）
    public boolean isTestUser(String uid) {
        // Only testUsers is searched, and the match ignores case. A null argument returns
        // false without reading the list.
        if(uid != null){
            for (String item : testUsers) {
                if (item.equalsIgnoreCase(uid)) {
                    return true;
                }
            }
        }
        return false;
    }
}
