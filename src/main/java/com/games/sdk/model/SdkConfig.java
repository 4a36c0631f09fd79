package com.games.sdk.model;

import android.graphics.Rect;

import java.util.ArrayList;

public class SdkConfig {
    //网络配置
    public String appKey;  //appkey
    public String appId;  //游戏id
    public  String notifyUrl; //回调地址
    public String serverUrl; //sdk基础url
    public String privacyUrl;  //隐私协议地址
    public String agreementUrl; //用户协议地址
    public String supportEmail;  //客服邮箱
    public boolean enabled;  //是否开启sdk
    public  String refreshUrl; //刷新token地址
    public  String loginUrl;  //登录地址
    public String logoutUrl; //退出地址
    public String registerUrl;  //注册地址
    public String bindUrl; //绑定地址
    public String payUrl; //支付地址
    public String customerUrl; //客服地址
    public String noticeUrl; //公告地址

    public String channel;  //渠道
    public String language; //语言
    public String token;  //用户登录唯一标识
    public boolean showFloat;  //是否显示悬浮球
    /**
     * Starts as an empty rect, so readers never see null before a real safe area is assigned.
     */
    public Rect safeArea = new Rect(0,0,0,0);   //安全区域
    public String resultCode; //返回码
    public String loginType;  //登录方式
    public int screenWidth; //屏幕宽度
    public int screenHeight; //屏幕高度
    public int versionCode; //版本号
    public boolean debugMode;  //调试模式
    public boolean debugLogging; //是否开启调试日志log输出
    public String pendingAction;  //待处理的操作
    public int brandMode;  //帐号表单登录文字模式, 1 = 使用 brandName
    public String brandName;  //帐号表单登录文字
    public boolean loadingEnabled;  //支付时显示加载框

    public ArrayList<String> blockedPackages = new ArrayList<String>();  // 阻止访问的包名
    public ArrayList<String> allowedPackages = new ArrayList<String>();  // 允许访问的包名
    public ArrayList<String> extraPackages = new ArrayList<String>();  // 包名

    /**
     * Package-private, so only this package can create one; AppConfig holds the shared instance.
     */
    SdkConfig() {
    }

    //判断集合中是否包含特定包名（忽略大小写）
    public boolean containsIgnoreCase(String str) {
        // Only blockedPackages is searched, and the match ignores case. A null argument returns
        // false without reading the list.
        if(str != null){
            for (String item : blockedPackages) {
                if (item.equalsIgnoreCase(str)) {
                    return true;
                }
            }
        }
        return false;
    }
}
