/*
 * Fetches the SDK's remote configuration and applies it to the shared
 * AppConfig.getInstance().sdkConfig. start stores the Activity and calls loadConfig, which sends a
 * signed GET with only the common parameters from a new thread. When the reply has code "1" and a
 * data object, it copies each section into the config, posts setup for AppsFlyer, the tyrantdb
 * values and Google IAP to the UI thread, sets enabled, may begin a pending login and may turn on
 * logging. Any exception, whether from the network, JSON or number parsing, shows a toast and
 * schedules another load five seconds later.
 */
package com.games.sdk.net.task;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;

import com.appsflyer.AppsFlyerLib;
import com.games.sdk.iap.GoogleIapManager;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.SdkConfig;
import com.games.sdk.model.RT20181121SDKUserModel;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.sdk.ui.login.LoginManager;
import com.games.sdk.util.NumberUtil;
import com.games.sdk.util.UserStorage;
import com.games.util.dialog.ToastUtil;
import com.games.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * start must run first, since loadConfig uses activity on every path.
 */
public class ConfigLoader {

    /**
     * Set by start and read both on the worker thread and inside the UI runnables.
     */
    private Activity activity;

    /**
     * Hops to the UI thread first because new Handler() binds to the current thread's Looper,
     * which the calling worker thread lacks; the delayed call then starts a fresh worker thread
     * through loadConfig.
     */
    private void scheduleRetry() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadConfig();
                    }
                }, 5000L);
            }
        });
    }

    public void loadConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonString = "";
                Map<String, String> param = new HashMap<String, String>();
                // Built from an empty map, so the query carries only the common fields from
                // commonParams and the signature.
                String query = HttpUtil.buildSignedQuery(param);
                try {
                    String url = ApiPaths.buildUrl(AppConfig.getInstance().debug, ApiPaths.serviceConfig);
                    // httpGet rethrows network errors, which sends control to the catch below and
                    // so to the toast and retry.
                    jsonString = HttpUtil.httpGet(url, query);
                    JSONObject json = new JSONObject(jsonString);
                    String codeStr = json.optString("code");

                    // optString gives an empty string when code is absent, so a missing code also
                    // lands here; this branch only logs, schedules no retry and leaves the config
                    // as it was.
                    if (codeStr == null || !codeStr.equalsIgnoreCase("1")) {//code不为1
                        LogUtil.warn("GBHttpConfigRequest","config请求到了错误信息了");
                    }else {//code为1
                        // Final so that the UI-thread runnables below can capture it; they read
                        // its fields when they run, not when they are posted.
                        final SdkConfig config = AppConfig.getInstance().sdkConfig;
                        JSONObject data = json.optJSONObject("data");
                        // A success reply without a data object ends the thread here, before the
                        // code is logged and without setting enabled.
                        if (data == null) {
                            return;
                        }

                        // optString yields an empty string for a missing key, so absent top-level
                        // keys overwrite earlier values with "", while the facebook fields change
                        // only when their object is present.
                        config.facebookId = data.optString("facebookId");
                        //facebook
                        JSONObject facebook = data.optJSONObject("facebook");
                        if (facebook != null) {
                            config.fansPage = facebook.optString("fansPage");
                            config.inviteButtonUrl = facebook.optString("inviteButtonUrl");
                            config.appLinkUrl = facebook.optString("appLinkUrl");
                            config.previewImageUrl = facebook.optString("previewImageUrl");
                        }

                        JSONObject view = data.optJSONObject("view");
                        // The Rect stores four margins (left, top, right, bottom), not corner
                        // coordinates. A view object without a "margin" array keeps the default.
                        if (view != null && view.optJSONArray("margin") != null) {
                            JSONArray marginArr = view.optJSONArray("margin");
                            // Example: a margin array of "10","20","0","0" gives left 10, top 20,
                            // right 0, bottom 0.
                            int marginLeft = NumberUtil.parseInt(marginArr.optString(0), 0);
                            int marginTop = NumberUtil.parseInt(marginArr.optString(1), 0);
                            int marginRight = NumberUtil.parseInt(marginArr.optString(2), 0);
                            int marginBottom = NumberUtil.parseInt(marginArr.optString(3), 0);
                            config.safeArea = new Rect(marginLeft, marginTop, marginRight, marginBottom);
                        }

                        // Missing keys give false from optBoolean and 0 from optInt, so these
                        // fields, like payCloseType below, are reset on each successful load even
                        // when absent.
                        config.hidePayPage = data.optBoolean("hidePayPage");//hidePayPage
                        config.language = data.optString("language");//切换语言
                        config.publisher = data.optString("publisher");//publisher
                        config.copyrightIssue = data.optInt("copyrightIssue");//copyrightIssue
                        //testUsers
                        JSONArray testUsers = data.optJSONArray("testUsers");
                        // Each list is cleared and refilled only when its array is present; a
                        // missing array keeps the list from the previous load.
                        if (testUsers != null) {
                            config.testUsers.clear();
                            for (int i = 0; i < testUsers.length(); ++i) {
                                String s = testUsers.optString(i);
                                config.testUsers.add(s);
                            }
                        }
                        //loginList

                        JSONArray loginList = data.optJSONArray("loginList");
                        if (loginList != null) {
                            config.loginList.clear();
                            for (int i = 0; i < loginList.length(); ++i) {
                                // getString, unlike the optString calls around it, can throw a
                                // JSONException, which ends this load in the catch block with a
                                // toast and a retry.
                                String s = loginList.getString(i);
                                config.loginList.add(s);
                            }
                        }
                        //productIdSet
                        JSONArray productIdSet = data.optJSONArray("productIdSet");
                        if (productIdSet != null) {
                            config.productIdSet.clear();
                            for (int i = 0; i < productIdSet.length(); ++i) {
                                String s = productIdSet.optString(i);
                                config.productIdSet.add(s);
                            }
                        }
                        //AppsFlyer
                        JSONObject appsFlyer = data.optJSONObject("AppsFlyer");
                        if (appsFlyer != null) {
                            config.appsFlyerDevKey = appsFlyer.optString("devKey");//AppsFlyer devKey
                            if (config.appsFlyerDevKey != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppsFlyerLib.getInstance().init(config.appsFlyerDevKey, null, activity.getApplicationContext());
                                        AppsFlyerLib.getInstance().startTracking(activity.getApplication());
                                        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
                                        AppsFlyerLib.getInstance().reportTrackSession(activity);
                                    }
                                });
                            } else {
                                LogUtil.warn("SdkHub = ", "appsFlyerDevKey为空，没有传，找平台看下");
                            }
                        }
                        //data里面的tyrantdb
                        JSONObject tyrantdb = data.optJSONObject("tyrantdb");
                        if (tyrantdb != null) {
                            config.tapDbAppId = tyrantdb.optString("appId");//tapDb appId
                            config.tapDbChannel = tyrantdb.optString("channel");//渠道
                            config.tapDbDebug = tyrantdb.optBoolean("tapdbDebug");//tapdbDebug
                            if (config.tapDbAppId != null && config.tapDbChannel != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        com.c.a.b.a(activity, config.tapDbAppId, config.tapDbChannel, null, false);
                                    }
                                });
                            } else {
                                LogUtil.warn("SdkHub = ", "tapDBAppId为空，没有传，找平台看下");
                            }
                        }
                        //data里面的google
                        JSONObject google = data.optJSONObject("google");
                        if (google != null) {
                            config.googleBase64 = google.optString("base64");//base64
                            // optString does not return null, so a missing base64 key gives length
                            // 0 and logs instead of calling GoogleIapManager setup.
                            if(config.googleBase64.length()>0){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GoogleIapManager.getInstance().setup(activity);//有base64的时候会调用
                                    }
                                });
                            }else{
                                LogUtil.info("Config","平台服务端oogleBase64没有配置啊，去捶一下");
                            }
                        }
                        config.payCloseType = data.optInt("payCloseType");//payCloseType

                        JSONObject share = data.optJSONObject("share");
                        if(share != null){
                            config.shareLink = share.optString("link");
                        }
                        // The fortumo, upay and bluepay fields change only when their object is
                        // present; keys missing inside a present object become empty strings.
                        JSONObject fortumo = data.optJSONObject("fortumo");
                        if ( fortumo != null) {
                            config.fortumoServiceId = fortumo.optString("serviceId");
                            config.fortumoInAppSecret = fortumo.optString("inAppSecret");
                        }
                        JSONObject upay = data.optJSONObject("upay");
                        if ( upay != null) {
                            config.upayAppKey = upay.optString("appKey");//upayKey
                            config.upaySecret = upay.optString("secret");//upay 密钥
                            config.upayChannelKey= upay.optString("channelKey");//upayChannel
                            config.upayBuildDate= upay.optString("buildDate");//upay 打包日期
                        }
                        JSONObject bluepay = data.optJSONObject("bluepay");
                        if ( bluepay != null) {
                            config.bluePaySecret = bluepay.optString("secret");//bluePay  密钥
                            config.bluePayProductId = bluepay.optString("productId");//bluePay productId
                        }
                        String bulletinUrl = data.optString("bulletinUrl");//bulletinUrl 公告
                        // optString does not return null, so bulletinUrl is replaced on every
                        // successful load, with "" when the key is absent.
                        if(bulletinUrl != null ){
                            config.bulletinUrl = bulletinUrl;
                        }
                        //客诉间隔(分钟),0为关闭轮询
                        String updateCustomerTime = data.optString("updateCustomerTime");
                        // Only a non-empty value replaces the interval. Integer.parseInt throws
                        // NumberFormatException on text such as "5m", which lands in the catch and
                        // retries the whole load. Example: "5" sets 5 minutes, which
                        // UpdateScheduler turns into a 300000 ms polling delay.
                        if(updateCustomerTime != null && updateCustomerTime.length() > 0){
                            config.updateCustomerTime = Integer.parseInt(updateCustomerTime);
                        }
                        // Reached only after every section above was read without an exception.
                        config.enabled = true;

                        // loginPending acts as a one-shot flag. beginLogin is posted once, and the
                        // flag is cleared so later reloads do not start it again.
                        if (AppConfig.getInstance().loginPending) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoginManager.getInstance().beginLogin();
                                }
                            });
                            // The flag is cleared on this worker thread right after posting, not
                            // when beginLogin runs.
                            AppConfig.getInstance().loginPending = false;
                        }

                        // Once debug is true it is not read again on later loads. Otherwise
                        // logging is enabled only when config.isTestUser accepts the
                        // locally stored uid.
                        if (!config.debug) {
                            config.debug = data.optBoolean("debug");//debug
                            if (!config.debug) {
                                // check user
                                RT20181121SDKUserModel user = UserStorage.loadUser(activity);//获取本地登录用户
                                // The uid comes from the user saved by UserStorage, not from
                                // AppConfig.getInstance().user.
                                if (user != null && user.uid != null && config.isTestUser(user.uid)) {//当前登录用户查看是否包含在此表中
                                    LogUtil.configure(true, "RT20181121SDK");
                                    AppConfig.getInstance().logEnabled = true;
                                }
                            }
                        }
                    }
                    // Runs after both the error branch and the success branch; only the case
                    // without a data object skips it.
                    LogUtil.warn("code = ", codeStr);
                    return;
                }catch (Exception e) {
                    e.printStackTrace();
                    // Reached for network errors, invalid JSON and parse failures alike; each
                    // failure shows the toast and queues exactly one more load five seconds later.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(activity, "Can't to connect to the server...");//无法连接到服务器...
                        }
                    });
                    scheduleRetry();
                }
            }
        }).start();
    }

    /**
     * Each call starts its own load, so calling start twice runs two independent fetch-and-retry
     * chains against the same config.
     */
    public void start(Activity context) {
        this.activity = context;
        loadConfig();
    }
}
