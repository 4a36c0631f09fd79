/*
 * Singleton facade the game calls into; most methods forward to a manager singleton for login,
 * purchases, tracking, locale, permissions, web views or the floating button. RT20181121_initSDK
 * must run first: it saves the Activity in mContext, which the one-Activity-less buy,
 * setLanguage(String), permission requests, the deprecated permission callback and back-press
 * handling all use. Init also fills AppConfig with the game id, key and debug flag, starts config
 * loading and tracker setup, and launches the update check. The game must forward its Activity
 * lifecycle, activity results, permission results and configuration changes here, so each manager
 * receives them.
 */
package com.games.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.games.sdk.model.AppConfig;
import com.games.sdk.net.task.ConfigLoader;
import com.games.sdk.net.task.UpdateChecker;
import com.games.sdk.iap.GoogleIapManager;
import com.games.sdk.iap.IapManager;
import com.games.a.c.facebook.FacebookLogin;
import com.games.a.c.google.GoogleLogin;
import com.games.a.c.line.LineLogin;
import com.games.twitter.TwitterLoginManager;
import com.games.sdk.tracker.TrackerManager;
import com.games.sdk.ui.floating.GameStateManager;
import com.games.sdk.ui.login.LoginManager;
import com.games.a.ui.privacy.PrivacyPolicyDialog;
import com.games.ui.webview.WebViewController;
import com.games.ui.webview.jsjava.RT20181121Charge;
import com.games.ui.webview.jsjava.RT20181121Float;
import com.games.ui.webview.jsjava.UploadConstants;
import com.games.util.dialog.DialogUtil;
import com.games.util.locale.LocaleUtil;
import com.games.util.log.LogUtil;
import com.games.util.permission.PermissionUtil;
import com.games.sdk.util.screen.ScreenAdapter;

import java.util.HashMap;

/**
 * SDK主接口类
 */
public class RT20181121SDK {

    /**
     * Created lazily on the first getInstance call; later calls return the same instance.
     */
    private static RT20181121SDK mInstance = null;
    /**
     * Set by RT20181121_initSDK, or by the two-argument setLanguage while still null. Before that,
     * setLanguage(String) and configurationChanged return early, and permission requests are
     * skipped.
     */
    private Activity mContext;

    public static RT20181121SDK getInstance() {
        if (mInstance == null) {
            mInstance = new RT20181121SDK();
        }
        return mInstance;
    }

    /**
     * 此接口可以唤醒订阅通知列表
     *
     * @param mContext Activity
     */
    public void RT20181121_bulletin(Context mContext) {
        LoginManager.getInstance().showNotice(mContext);

    }


    /**
     * 此接口可以唤醒购买项列表
     *
     * @param pid      产品id
     * @param roleInfo 角色ID
     * @param listener 结果返回
     */
    public void RT20181121_buy(String pid, String roleInfo, RT20181121SDKListener listener) {
        // Uses the Activity saved by initSDK, unlike the overload that takes an Activity, so
        // before init it passes null.
        IapManager.getInstance().purchase(mContext, pid, roleInfo, listener);
    }

    /**
     * 此接口可以唤醒购买项列表
     *
     * @param mContext Activity页面
     * @param pid      产品id
     * @param roleInfo 角色ID
     * @param listener 结果回调
     */
    public void RT20181121_buy(Activity mContext, String pid, String roleInfo, RT20181121SDKListener listener) {
        IapManager.getInstance().purchase(mContext, pid, roleInfo, listener);
    }


    /**
     * 此接口可以唤醒客服中心
     *
     * @param mContext Activity
     */
    public void RT20181121_feedback(Context mContext) {
        LoginManager.getInstance().showFeedback(mContext);

    }


    /**
     * 此接口可以唤醒用户中心入口
     *
     * @param mContext Activity
     */
    public void RT20181121_personal(Context mContext) {
        LoginManager.getInstance().showUserCenter(mContext);

    }


    /**
     * 此接口可以自动弹出登录界面
     *
     * @param mContext Activity
     */
    public void RT20181121_userInfo(Context mContext) {
        LoginManager.getInstance().showUserInfo(mContext);
    }


    /**
     * 此接口用于登陆或切换账号
     *
     * @param mContext Activity
     * @param listener 返回值
     */
    public void RT20181121_userInfo(Context mContext, RT20181121SDKListener listener) {
        LoginManager.getInstance().showUserInfo(mContext, listener);
    }


    /**
     * 登陆接口，登陆Dialog会展示在某个view的位置
     *
     * @param mContext 上下文
     * @param view     某个view
     */
    public void RT20181121_userInfo(Context mContext, View view) {
        LoginManager.getInstance().showUserInfoInView(mContext, view);
    }

    /**
     * 登录接口
     *
     * @param mContext 上下文
     * @param listener 结果回调
     */
    public void RT20181121_login(Context mContext, RT20181121SDKListener listener) {
        // Same as the three-argument form with autoLogin set to false.
        RT20181121_login(mContext, false, listener);
    }

    /**
     * 登录接口
     *
     * @param mContext  上下文
     * @param autoLogin 登录选项
     * @param listener  结果回调
     */
    public void RT20181121_login(Context mContext, boolean autoLogin, RT20181121SDKListener listener) {
        LoginManager.getInstance().login(mContext, autoLogin, listener);
    }


    /**
     * SDK是否已经登陆
     */
    public boolean RT20181121_isLogined() {
        // Reads the flag straight from AppConfig; no request is made.
        return AppConfig.getInstance().loggedIn;
    }

    /**
     * 常规数据追踪接口
     *
     * @param eventId 事件ID
     */
    public void RT20181121_track(String eventId) {

        TrackerManager.getInstance().trackSimpleEvent(eventId, true);

    }

    /**
     * 基础数据追踪接口
     *
     * @param nameString 字符串类型，自定义name值
     * @param valString  自定义value值
     */
    public void RT20181121_track(String nameString, String valString) {

        TrackerManager.getInstance().trackEventValue(nameString, valString, true);

    }

    /**
     * 基础数据追踪接口
     *
     * @param eventId      字符串类型，事件eventId
     * @param mapParamList 键值对数据
     */
    public void RT20181121_track(String eventId, HashMap<String, String> mapParamList) {

        TrackerManager.getInstance().trackEventMapSimple(eventId, mapParamList, true);

    }

    /**
     * 初始化SDK
     *
     * @param activity Activity,调用SDK的页面
     * @param gameId   GAME_ID,gameId
     * @param gameKey  GAME_KEY,gameKey
     * @param isDebug  Boolean,true为调试模式(上线后需关闭),false为非调试模式
     */
    public void RT20181121_initSDK(Activity activity,
                                   String gameId,
                                   String gameKey,
                                   boolean isDebug) {
        // Saved first because the update check at the end and most later API calls read mContext.
        mContext = activity;
        LocaleUtil.init(activity);

        new ScreenAdapter(activity.getApplication(), 750.0F).apply();
        AppConfig.getInstance().init(activity);
        AppConfig.getInstance().gameId = gameId;
        AppConfig.getInstance().gameKey = gameKey;
        AppConfig.getInstance().debug = isDebug;
        // Logging is only configured here when debug is on; with isDebug false, LogUtil is left as
        // it was, and RT20181121_log can still turn it on later.
        if (isDebug) {
            LogUtil.configure(isDebug, "RT20181121SDK");
        }
        // ConfigLoader and TrackerManager get the Activity argument directly rather than mContext.
        new ConfigLoader().start(activity);//SDK配置加载
        TrackerManager.getInstance().init(activity);

        //打印SDK版本号
        RT20181121_sdkVersion();

        /**
         * 游戏自升级检测
         */
        RT20181121_updateRequest();

    }


    /**
     * 游戏升级
     */
    private void RT20181121_updateRequest() {
        // Relies on mContext, which initSDK has just set.
        UpdateChecker updateChecker = new UpdateChecker();
        updateChecker.checkUpdate(mContext);
    }

    /**
     * 设置游戏权限,可在FragmentActivity的onCreate中调用，使用时需要在AndroidManifast.xml添加对应的权限申请
     *
     * @param permission 申请的权限
     */
    public void RT20181121_setSDKPermission(String[] permission) {
        // Same as the two-argument form with a null listener.
        RT20181121_setSDKPermission(permission, null);
    }

    /**
     * 设置游戏权限,可在FragmentActivity的onCreate中调用，使用时需要在AndroidManifast.xml添加对应的权限申请
     *
     * @param permission 申请的权限
     * @param listener   回调
     */
    public void RT20181121_setSDKPermission(String[] permission, RT20181121SDKListener listener) {
        // permissionsSet and permissions are stored even when no Activity is saved yet. In that case the
        // request itself is skipped.
        AppConfig.getInstance().permissionsSet = true;
        AppConfig.getInstance().permissions = permission;
        if (mContext != null) {
            // mPermissionGrant receives grant callbacks, both here and in the permission-result
            // methods below.
            PermissionUtil.requestPermissions(mContext, permission, mPermissionGrant, listener);
        }
    }


    /**
     * 把游戏回调回来的权限结果传给SDK
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Deprecated
    public void RT20181121_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Deprecated form passes the saved mContext to the permission helpers, where the other
        // overload uses the caller's Activity; both notify the same four receivers in the same
        // order.
        TrackerManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(mContext, requestCode, permissions, grantResults, mPermissionGrant);
        RT20181121Charge.permissionGrant(mContext, requestCode, permissions, grantResults);
        RT20181121Float.permissionGrant(mContext, requestCode, permissions, grantResults);

    }

    /**
     * 把游戏回调回来的权限结果传给SDK
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void RT20181121_onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        TrackerManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults, mPermissionGrant);
        RT20181121Charge.permissionGrant(activity, requestCode, permissions, grantResults);
        RT20181121Float.permissionGrant(activity, requestCode, permissions, grantResults);
    }

    /**
     * Static callback shared by the request and result paths; only request code 103 is handled,
     * and only by logging.
     */
    private static PermissionUtil.PermissionCallback mPermissionGrant = new PermissionUtil.PermissionCallback() {

        @Override
        public void onGranted(int requestCode) {
            switch (requestCode) {
                // 支付权限请求码
                case 103:
                    Log.i("FortumoActivity", "CODE_PAY_PERMISSION grant");
                    break;
            }
        }
    };

    /**
     * 隐私政策对话框
     * oversea：海外版条件下可标记true，显示不同的隐私协议
     * title：自定义标题，开放出来备用，默认可为空字符串
     */
    public static void RT20181121_privacyPolicy(Activity mActivity, boolean oversea, String title, RT20181121SDKListener listener) {
        // Static, so it can be used without an instance or initSDK; the dialog is built from the
        // given Activity.
        new PrivacyPolicyDialog(mActivity, oversea, listener);
    }

    /**
     * touch floating button
     *
     * @param x
     * @param y
     */
    public void RT20181121_floatingButton(int x, int y) {
        // Coordinates go straight to GameStateManager; nothing here checks that init has run.
        GameStateManager.getInstance().setPosition(x, y);
    }

    /**
     * GooglePlay打分页面
     *
     * @param mContext
     */
    public void RT20181121_goGooglePlay(Context mContext) {
        // Opens the store details page for this app's own package via ACTION_VIEW; startActivity
        // throws ActivityNotFoundException if nothing can handle the intent.
        String package_name = mContext.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
        mContext.startActivity(intent);
    }

    /**
     * hide floating button
     */
    public void RT20181121_hideFloatingButton() {
        GameStateManager.getInstance().hide();
    }

    /**
     * SDK开启LOG展示
     */
    public void RT20181121_log() {
        // Also sets AppConfig.logEnabled, along with turning logging on.
        AppConfig.getInstance().logEnabled = true;
        // Unlike initSDK, this turns logging on regardless of the debug flag.
        LogUtil.configure(true, "RT20181121SDK");
    }

    /**
     * 在WebView中打开指定URL
     */
    public void showWebView(Activity mContext, String url) {
        // Uses the Activity passed in, not mContext.
        WebViewController.getInstance().showUrl(mContext, url);
    }

    public void RT20181121_onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first two login managers receive every result regardless of code; the rest get only
        // their own request code. The checks are separate ifs rather than else-ifs, so a result is
        // routed to every branch whose code matches.
        TwitterLoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        FacebookLogin.getInstance().handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 1112) {
            GoogleLogin.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1113) {
            LineLogin.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == UploadConstants.requestCode) {
            WebViewController.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == RT20181121SDKConstant.GOOGLE_IAP_REQUEST_CODE) {
            GoogleIapManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * 系统配置变化时重新应用语言设置
     *
     * @param configuration
     */
    public void RT20181121_configurationChanged(Configuration configuration) {
        // Same guard as setLanguage(String): locale is rebuilt from the saved Activity, so nothing
        // happens before init.
        if (mContext == null) {
            LogUtil.warn("Nova SDK语言", "Nova SDK语言设置需要在SDK初始化之后");
            return;
        }
        LocaleUtil.init(mContext);
    }

    /**
     * 初始化SDK
     * <p>
     * gameId:gameId
     * gameKey:key，调用SDK获取userToken等信息
     * languages:语言属性
     * isDebug:是否打开SDK调试模式
     */
    public void initSDK(Activity mContext, String gameId, String gameKey, String languages, boolean isDebug) {
        // Order matters: setLanguage(String) drops the call while mContext is null, and
        // RT20181121_initSDK is what sets it.
        RT20181121_initSDK(mContext, gameId, gameKey, isDebug);
        RT20181121_setLanguage(languages);
    }


    /**
     * <pre>
     * SDK当前版本号
     * </pre>
     *
     * @return SDKVersion
     */
    public String RT20181121_sdkVersion() {
        // Logs and returns the constant; initSDK calls it only to log.
        Log.i("Nova SDK Version=", RT20181121SDKConstant.SDKVersion);
        return RT20181121SDKConstant.SDKVersion;
    }

    /**
     * <pre>
     * 系统回调
     * </pre>
     *
     * @param mContext
     * @param listener 回调值：登出成功--true,登出失败--false;
     */
    public void RT20181121_logout(Context mContext, RT20181121SDKListener listener) {
        LoginManager.getInstance().logout(mContext, listener);
    }


    /**
     * <pre>
     * 登出
     * </pre>
     *
     * @param mContext
     */
    public void RT20181121_logout(Context mContext) {
        LoginManager.getInstance().logout(mContext);
    }


    /**
     * <pre>
     *	设置登出关闭处理
     * </pre>
     *
     * @param listener
     */
    public void RT20181121_setLogoutLister(RT20181121SDKListener listener) {
        LoginManager.getInstance().setUserLogoutListener(listener);
    }

    /**
     * <pre>
     * 设置中文 "zh-cn"
     * 设置繁体 "zh-hk"
     * 设置英文"en"
     * 设置默认 "default"
     * 设置日文 "ja"
     * 设置越南文 "vi"
     * 设置泰文 "th"
     * 设置德语 "de"
     * 设置印尼文 "id"
     * </pre>
     *
     * @param language
     */
    public void RT20181121_setLanguage(String language) {
        // Before init the call is dropped with just a warning, and AppConfig.language stays
        // unchanged.
        if (mContext == null) {
            LogUtil.warn("Nova SDK语言","Nova SDK语言设置需要在SDK初始化之后");
            return;
        }
        LocaleUtil.setLanguage(language);
        // The language code is also kept in AppConfig.language.
        AppConfig.getInstance().language = language;
    }

    /**
     * <pre>
     * 游戏切换语言获取语言的方法
     * 需要为SDK设置语言时使用
     * </pre>
     *
     * @param mContext
     * @param language
     */
    public void RT20181121_setLanguage(Activity mContext, String language) {
        // Can stand in for init: it adopts the given Activity only when none is saved yet and
        // never replaces an existing one.
        if (this.mContext == null) {
            this.mContext = mContext;
            LocaleUtil.init(mContext);
        }
        LocaleUtil.setLanguage(language);
        AppConfig.getInstance().language = language;
    }

    /**
     * <pre>
     * 设置渠道
     * </pre>
     *
     * @param channel
     */
    public void RT20181121_setMarket(String channel) {
        AppConfig.getInstance().setChannel(channel);
    }

    /**
     * <pre>
     * 用户进入第一次引导
     * </pre>
     */
    public void RT20181121_startGuide() {
        TrackerManager.getInstance().trackStartGuide();

    }

    /**
     * <pre>
     * 用户完成第一次引导
     * </pre>
     */
    public void RT20181121_endGuide() {
        TrackerManager.getInstance().trackEndGuide();
    }

    /**
     * <pre>
     * 用户开始更新
     * </pre>
     */
    public void RT20181121_startUpdate() {
        TrackerManager.getInstance().trackStartUpdate();

    }

    /**
     * <pre>
     * 用户完成更新
     * </pre>
     */
    public void RT20181121_endUpdate() {
        TrackerManager.getInstance().trackEndUpdate();
    }

    /**
     * <pre>
     * 用户开始下载资源文件
     * </pre>
     */
    public void RT20181121_startResDownload() {
        TrackerManager.getInstance().trackStartResDownload();

    }

    /**
     * <pre>
     * 用户完成下载资源文件
     * </pre>
     */
    public void RT20181121_endResDownload() {
        TrackerManager.getInstance().trackEndResDownload();
    }

    /**
     * <pre>
     * 游戏开始启动
     * </pre>
     */
    public void RT20181121_startLoading() {
        TrackerManager.getInstance().trackStartLoading();

    }

    /**
     * <pre>
     * 用户完成启动
     * </pre>
     */
    public void RT20181121_endLoading() {
        TrackerManager.getInstance().trackEndLoading();
    }

    /**
     * 广播区服信息
     *
     * @param hashMap
     */
    public void RT20181121_serverInfo(HashMap<String, String> hashMap) {
        TrackerManager.getInstance().trackPlay(hashMap);
    }

    /**
     * 广播等级 roleLevel 用户当前角色等级
     */
    public void RT20181121_level(String roleLevel) {
        TrackerManager.getInstance().trackLevel(roleLevel);
    }

    /**
     * 广播当前场景 sceneNum 场景名称或编号
     */
    public void RT20181121_scene(String sceneNum) {
        TrackerManager.getInstance().trackScenes(sceneNum);
    }

    /**
     * 生命周期start
     */
    public void RT20181121_onStart(Activity mContext) {
        TrackerManager.getInstance().trackStart(mContext);
    }

    /**
     * 生命周期resume
     */
    public void RT20181121_onResume(Activity mContext) {
        // Reapplies the locale on every resume as well as tracking the wakeup.
        TrackerManager.getInstance().trackWakeup(mContext);
        LocaleUtil.init(mContext);
    }

    /**
     * 生命周期pause
     */
    public void RT20181121_onPause(Activity mContext) {
        TrackerManager.getInstance().trackHangup(mContext);
    }

    /**
     * 生命周期stop
     */
    public void RT20181121_onStop(Activity mContext) {
        TrackerManager.getInstance().trackStop(mContext);
    }

    /**
     * 生命周期destroy
     */
    public void RT20181121_onDestroy(Activity mContext) {
        TrackerManager.getInstance().trackDestroy(mContext);
    }

    /**
     * 物理返回键,需要重写的接口
     */
    public void RT20181121_backPressed(RT20181121SDKListener listener) {
        // Does nothing until AppConfig.ready is set. Otherwise it passes an empty msg, the exit
        // prompt as msgTitle, and the localized OK and NO labels.
        if (AppConfig.getInstance().ready) {
            String message = mContext.getString(R.string.gb_exit_game);
            String no = mContext.getString(R.string.gb_exit_NO);
            String ok = mContext.getString(R.string.gb_exit_OK);
            RT20181121_backPressed("", message, ok, no, listener);
        }
    }

    /**
     * 点击返回键四个按钮自定义
     *
     * @param msg
     * @param msgTitle
     * @param msgOk
     * @param msgNo
     */
    public void RT20181121_backPressed(String msg, String msgTitle, String msgOk, String msgNo, final RT20181121SDKListener listener) {

        // Both checks return without a dialog; an open web view takes precedence and is only
        // closed.
        if (!AppConfig.getInstance().ready) {
            return;
        }

        // 物理返回键关闭已打开的网页
        if (WebViewController.getInstance().isOpen) {
            WebViewController.getInstance().close();
            return;
        }

        // The dialog receives msgNo before msgOk.
        DialogUtil.showConfirmDialog(mContext, msg, msgTitle, msgNo, msgOk, new RT20181121SDKListener() {

            @Override
            public void message(int msgCode) {
                super.message(msgCode);
                LogUtil.warn("backPressed", msgCode + "");
                switch (msgCode) {

                    // Only code -2 acts: the caller's listener gets true, then the Activity
                    // finishes and the process exits. Any other code is only logged.
                    case -2:

                        if (listener != null) {
                            listener.message(true);
                        }
                        mContext.finish();
                        System.exit(0);
                        break;
                }
            }
        });
    }
}
