package com.games.sdk.net;

/**
 * 通用请求Api
 */
public class ApiPaths {

    /**
     * Paths are relative and each starts with "/", because the base URLs carry no trailing slash.
     * These are public non-final statics, so reassigning one changes it for every later request.
     */
    public static String playPage = "/sdkapi-play.html";
    public static String statsApi = "/sdk/stats.api";//统计接口
    public static String serviceInit = "/sdk/service-init.api";//初始化接口
    public static String serviceUpdates = "/sdk/service-updates.api";//获取最新消息
    public static String serviceBase64 = "/sdk/service-base64.api";//获取google base64

    public static String facebookInvitePage = "/sdk/facebook-invite.html";//facebook朋友邀请
    public static String payPage = "/sdk/pay.html";//支付页面
    public static String receiptGoogleWallet = "/pay/receipt-googleWalletApi.api";//验证收据
    /**
     * Ends in "did=", so callers must append the device id value directly after this path.
     */
    public static String facebookLoginRedirect = "/login-facebook.html?refer=/sdkapi-token.html?did=";//facebook重定向页面
    public static String statPage = "/stat.html";//统计
    public static String preparePage = "/sdk/prepare.html";//初始化页面
    public static String statsApps = "/sdk/stats-apps.api";
    public static String lineLoginPage = "/sdk/sign-lineLoginApi.html";
    public static String lineTimeLine = "/sdk/line-timeLine.api";
    public static String emailStatus = "/sdk/sign-emailStatus.api";
    public static String adminLogin = "/sdk/sign-adminLoginApi.api";
    public static String customerLastTime = "/sdk/service-customerLastTime.api";// 获取最后一条提问信息时间
    // The system properties sdk.baseUrl and sdk.editBaseUrl point the SDK at another server, such
    // as the stand-in server of stubs/.
    private static String baseUrl = System.getProperty("sdk.baseUrl", "https://www.sdkhub.example");//正式环境
    private static String editBaseUrl = System.getProperty("sdk.editBaseUrl", "https://edit.sdkhub.example");//测试环境
    public static String serviceConfig = "/sdk/service-config.api";//获取配置项目
    public static String signToken = "/sdk/sign-token.api";//验证登录
    public static String guestLogin = "/sdk/sign-guestLoginApi.api";//游客登录
    public static String signIn = "/sdk/sign-inApi.api";//登录
    public static String register = "/sdk/sign-registerApi.api";//注册
    public static String forgetSendEmail = "/sdk/sign-forgetSendEmailApi.api";//忘记密码
    public static String googleSdkLogin = "/sdk/sign-googleSdkApi.api";//google登录
    public static String facebookLogin = "/sdk/sign-FBLoginApi.api";//facebook登录
    public static String lineLogin = "/sdk/sign-lineLoginApi.api";//LINE登录
    public static String twitterLogin = "/sdk/sign-twitterLoginApi.api";//twitter登录
    public static String signOut = "/sdk/sign-out.api";//登出
    public static String bindAccount = "/sdk/sign-bindApi.api";//绑定账号
    public static String facebookBind = "/sdk/sign-FBLoginBindApi.api";//facebook绑定
    public static String googleBind = "/sdk/sign-googleBindSdkApi.api";//google绑定
    public static String twitterBind = "/sdk/sign-twitterBindApi.api";//twitter绑定
    public static String lineBind = "/sdk/sign-lineBindApi.api";//line绑定
    public static String serviceUpload = "/sdk/service-upload.api";//上传信息消息
    public static String signInPage = "/sdk/sign-in.html";//登录注册页面
    public static String signInApi = "/sdk/sign-in.api";//注册登录
    public static String facebookLoginPage = "/sdkapi-fblogin.html";//facebook登录
    public static String googleGameSdk = "/sdk/sign-googleGameSdkApi.api";//google登录
    public static String payEntryPage = "/sdkapi-pay.html";//pay 判断
    public static String payApiPage = "/sdkapi-payapi.html";
    public static String getGpPackage = "/sdkapi-getGpPackage.html";//获取google包名
    public static String gpPayPage = "/sdkapi-gppay.html";//google支付
    public static String gpPayType = "/payapi-payapi-type-gp.html";// google支付类型

    /**
     * @param debug true=测试环境 ;false=正式环境
     * @return 拼接域名
     */
    public static String buildUrl(boolean debug, String url) {
        // true selects editBaseUrl, false selects baseUrl. Callers pass AppConfig.debug here.
        // Example: buildUrl(false, signOut) gives baseUrl followed by "/sdk/sign-out.api".
        return (debug) ? (editBaseUrl + url) : (baseUrl + url);
    }

}
