/*
 * Records game lifecycle, loading, tutorial, level, login and purchase events by sending each to
 * up to three sinks: a StatsReporter upload through trackAction, the Facebook AppEventsLogger and
 * AppsFlyer. Some calls also update TrackingAgent. Public track methods pass a raw key to the
 * shared helpers trackEventWithAlias, trackEventNamed and trackEventMap, which prefix it with
 * withPrefix. They then send it under per-sink alias names, and a flag decides whether the stats
 * upload happens. Purchase revenue needs two calls in order: trackIapRequest stores the order in a
 * static map, and trackPurchaseSuccess later consumes it.
 */
package com.games.sdk.tracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.games.sdk.model.AppConfig;
import com.games.sdk.net.task.StatsReporter;
import com.games.util.log.LogUtil;
import com.tracking.sdk.TrackingAgent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends game events to the stats reporter, to the Facebook logger and to AppsFlyer. Call
 * init() first: until then appContext and facebookLogger are null, and Facebook logging is
 * skipped.
 */
public class TrackerManager {
    /**
     * Lazily created on the first getInstance call, which is synchronized so concurrent first
     * calls share one instance.
     */
    private static TrackerManager instance;
    private static String logTag = "SGTrackerManager";
    private AppEventsLogger facebookLogger;
    /**
     * Pending purchases keyed by orderId, holding the fields passed to trackIapRequest. Entries
     * are removed only by trackPurchaseSuccess, so failed orders stay here. Reusing an orderId
     * overwrites the earlier entry.
     */
    private static Map<String , Map<String , String >> iapOrders = new HashMap<String, Map<String, String>>();
    private Context appContext;
    private String startEvent = "gb_Android_start";
    private String hangupEvent = "hangup";
    private String stopEvent  = "gb_Android_stop";
    private String destroyEvent = "gb_Android_destroy";

    private String wakeupEvent  = "wakeup";
    private String readyEvent = "ready";

    private String startLoadingEvent = "gb_Android_start_loading";
    private String endLoadingEvent = "gb_Android_end_loading";
    private String startResDownloadEvent = "gb_Android_start_res_download";
    private String endResDownloadEvent = "gb_Android_end_res_download";
    private String startUpdateEvent = "gb_Android_start_update";
    private String endUpdateEvent = "gb_Android_end_update";
    private String loginedEvent = "gb_Android_logined";
    /**
     * Used by logServerId as both the event name and the parameter key.
     */
    private String serverIdKey = "gb_Android_server_id";
    private String createRoleEvent = "gb_Android_create_role";
    private String startGuideEvent = "gb_Android_start_guide";
    private String endGuideEvent = "gb_Android_end_guide";
    private String scenesEvent = "gb_Android_scenes";
    private String levelEvent = "gb_Android_level";
    private String purchaseClickEvent = "gb_Android_purchase_click";
    private String purchaseRequestEvent = "gb_Android_purchase_request";
    private String purchaseFailedEvent = "gb_Android_purchase_failed";
    private String purchaseSuccessEvent = "gb_Android_purchase_success";

    public static synchronized TrackerManager getInstance() {
        if(instance == null) {
            instance = new TrackerManager();
        }
        return instance;
    }

    /**
     * AppsFlyer gets the amount as the original string, while Facebook needs a BigDecimal and a
     * Currency. Amount must parse as a decimal such as "4.99" and currencyType must be an ISO 4217
     * code such as "USD". Otherwise the BigDecimal constructor or Currency.getInstance throws,
     * after the AppsFlyer event has already been sent.
     */
    private void trackPurchase(String product , String amount , String currencyType , String orderId) {
        Map<String, Object> af_payload = new HashMap<String, Object>();
        af_payload.put("af_revenue" , amount);
        af_payload.put("af_content_id" , product);
        af_payload.put("af_currency" , currencyType);
        AppsFlyerLib.getInstance().trackEvent(appContext, "af_purchase", af_payload);

        BigDecimal amountDecimal = new BigDecimal(amount);
        Bundle parameters = new Bundle();
        parameters.putString("orderId", orderId);
        if(facebookLogger != null) facebookLogger.logPurchase(amountDecimal, Currency.getInstance(currencyType), parameters);
    }

    /**
     * Drops the report when AppConfig is not ready. Otherwise it writes the "action" entry into
     * the caller's own map, so callers such as trackPlay and trackEventMap see that entry
     * afterwards. A null map becomes a fresh map holding only the action.
     */
    private void trackAction(String event , HashMap<String , String> data) {
        if(!AppConfig.getInstance().ready) {
            Log.i("SampleGames", "SGSDK还没有初始化");
            return;
        }
        if(data == null) data = new HashMap<>();
        data.put("action" , event);
        StatsReporter reporter = new StatsReporter();
        reporter.reportStats(data);
    }

    // Adds the "gb_" prefix unless the key already has it or is "ready" / "role"
    private String withPrefix(String key) {
        if(key.startsWith("gb_") || key.equalsIgnoreCase(readyEvent) || key.equalsIgnoreCase("role")) return key;
        // Example: "hangup" becomes "gb_hangup", while "gb_Android_level" is unchanged. The prefix
        // test is case-sensitive, but the "ready" and "role" tests ignore case.
        return "gb_" + key;
    }

    /**
     * Sets the TrackingAgent game server, then sends Facebook and AppsFlyer an event named
     * gb_Android_server_id carrying the id. No stats upload happens here, because trackPlay
     * reports its own "play" action.
     */
    private void logServerId(String serverId) {
        if(serverId == null) return;
        TrackingAgent.setGameServer(serverId);
        String key = withPrefix(serverIdKey);
        Bundle parameters = new Bundle();
        parameters.putString(key, serverId);
        if(facebookLogger != null){
            facebookLogger.logEvent(key, parameters);
        }
        Map<String, Object> af_payload = new HashMap<String, Object>();
        af_payload.put(key, serverId);
        AppsFlyerLib.getInstance().trackEvent(appContext, key, af_payload);
    }

    /**
     * Same shape as logServerId: the event name and parameter key are both gb_Android_create_role,
     * and the value is the role id.
     */
    private void logRoleId(String roleId) {
        if(roleId == null) return;
        String key = withPrefix(createRoleEvent);
        Bundle parameters = new Bundle();
        parameters.putString(key, roleId);
        if(facebookLogger != null){
            facebookLogger.logEvent(key, parameters);
        }
        Map<String, Object> af_payload = new HashMap<String, Object>();
        af_payload.put(key, roleId);
        AppsFlyerLib.getInstance().trackEvent(appContext, key, af_payload);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TrackingAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void init(Activity context) {
        // The application context is kept so AppsFlyer calls and trackPlay toasts do not hold on
        // to the Activity.
        appContext = context.getApplicationContext();
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.sdkInitialize(context.getApplication());
        AppEventsLogger.activateApp(context.getApplication());
        // The logger is assigned last, so Facebook calls made before init completes are skipped by
        // the null checks.
        facebookLogger = AppEventsLogger.newLogger(context);
        //fb的版本
        LogUtil.warn("fbversion" , FacebookSdk.getSdkVersion());
    }

    /**
     * The level event is sent whatever the string holds, and TrackingAgent is updated only when it
     * parses. "12" calls setLevel(12), but "abc" or null throws NumberFormatException, which is
     * printed and ignored.
     */
    public void trackLevel(String level) {
        trackEventWithAlias(levelEvent , level, null ,  "af_level_achieved" , true);
        try {
            int lv = Integer.parseInt(level);
            TrackingAgent.setLevel(lv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The orderId is the event value and there is no stats upload. The order stays in iapOrders.
     */
    public void trackIapFailed(String orderId , String errormsg) {
        LogUtil.warn(logTag , "trackIAPFailed orderId = " + orderId);
        LogUtil.warn(logTag , "trackIAPFailed reason = " + errormsg);
        trackEventValue(purchaseFailedEvent , orderId , false);
    }
    /**
     * Only product, amount and currencyType are read back by trackPurchaseSuccess. The virtual
     * currency amount and payment are only stored.
     */
    public void trackIapRequest(String orderId , String product , String amount , String currencyType , String virtualCurrencyAmount , String payment) {
        Map<String, String> iap = new HashMap<String, String>();
        iap.put("product", product);
        iap.put("amount", amount);
        iap.put("currencyType", currencyType);
        iap.put("virtualCurrencyAmount", virtualCurrencyAmount);
        iap.put("payment", payment);
        iapOrders.put(orderId, iap);
        trackEventValue(purchaseRequestEvent , orderId , false);
    }

    /**
     * facebookAlias names the Facebook event, and appsFlyerAlias names both the AppsFlyer event
     * and its payload key. Each falls back to the prefixed key. Only the stats report waits for AppConfig to
     * be ready.
     */
    public void trackEventWithAlias(String event , String value , String facebookAlias , String appsFlyerAlias , boolean reportToBigDataPlatform) {
        HashMap<String, String> map = new HashMap<>();
        // With a null event or value, no sink is called, not even Facebook or AppsFlyer.
        if (event != null && value != null) {
            LogUtil.debug(logTag , "eventName = " + event + "\t eventValue = " + value);
            String key = withPrefix(event);
            map.put(key, value);
            if(reportToBigDataPlatform) {
                // trackAction adds "action" to this map, but the map is not used again, so the
                // Facebook and AppsFlyer calls below are unaffected.
                trackAction(key, map);
            }
            if(facebookAlias == null) facebookAlias=key;
            Bundle parameters = new Bundle();
            parameters.putString(facebookAlias, value);
            if(facebookLogger != null) {
                facebookLogger.logEvent(facebookAlias, parameters);
            }

            // Example: trackLevel("12") reports {gb_Android_level:"12",
            // action:"gb_Android_level"}. It logs Facebook event gb_Android_level and calls
            // AppsFlyer with event af_level_achieved and payload {af_level_achieved:"12"}.
            if(appsFlyerAlias != null) key = appsFlyerAlias;
            Map<String, Object> af_payload = new HashMap<String, Object>();
            af_payload.put(key, value);
            AppsFlyerLib.getInstance().trackEvent(appContext, key, af_payload);
        }
    }

    public void trackEventNamed(String event , String facebookAlias , String appsFlyerAlias , boolean reportToBigDataPlatform) {
        // Unlike trackEventWithAlias, readiness here gates all three sinks, not just the stats
        // upload.
        if(!AppConfig.getInstance().ready) {
            Log.i("SampleGames" , "SGSDK还没有初始化");
            return;
        }
        if (event != null) {
            LogUtil.debug(logTag , "eventName = " + event);
            String key = withPrefix(event);
            if(reportToBigDataPlatform) {
                // A null map makes the stats report carry only the "action" entry.
                trackAction(key, null);
            }
            if(facebookAlias == null) facebookAlias=key;
            if(facebookLogger != null) {
                facebookLogger.logEvent(facebookAlias);
            }
            if(appsFlyerAlias == null) appsFlyerAlias=key;
            Map<String, Object> af_payload = new HashMap<String, Object>();
            // AppsFlyer receives an empty payload because this variant has no value.
            AppsFlyerLib.getInstance().trackEvent(appContext, appsFlyerAlias, af_payload);
        }
    }

    public void trackEventValue(String event , String value , boolean reportToBigDataPlatform) {
        // Both aliases are null, so Facebook and AppsFlyer both use the prefixed key.
        trackEventWithAlias(event , value , null , null , reportToBigDataPlatform);
    }

    public void trackEventMap(String event , HashMap<String , String > value , String facebookAlias , String appsFlyerAlias , boolean reportToBigDataPlatform) {
        // A null event or map sends nothing to any sink.
        if(event != null && value != null) {
            LogUtil.debug(logTag , "eventName = " + event + "\t eventValue = " + value.toString());
            String key = withPrefix(event);
            if(reportToBigDataPlatform) {
                trackAction(key, value);
            }

            if(facebookAlias == null) facebookAlias = key;
            Bundle parameters = new Bundle();
            // The loop runs after trackAction, so the Facebook parameters and the AppsFlyer payload
            // also contain the added "action" entry.
            for (Map.Entry<String , String > entry : value.entrySet()) {
                parameters.putString(entry.getKey(), entry.getValue());
            }
            if(facebookLogger != null) {
                facebookLogger.logEvent(facebookAlias, parameters);
            }
            if(appsFlyerAlias == null) appsFlyerAlias = key;
            Map<String, Object> af_payload = new HashMap<String, Object>();
            af_payload.putAll(value);
            AppsFlyerLib.getInstance().trackEvent(appContext, appsFlyerAlias, af_payload);
        }
    }

    public void trackEventMapSimple(String event , HashMap<String , String > value , boolean reportToBigDataPlatform) {
        trackEventMap(event , value , null , null , reportToBigDataPlatform);
    }

    public void trackSimpleEvent(String event , boolean reportToBigDataPlatform) {
        trackEventNamed(event , null , null , reportToBigDataPlatform);
    }

    /**
     * serverId and roleId are required only once init has set appContext. In that case a missing
     * id shows a toast and returns. Before init the method continues, and logServerId and
     * logRoleId skip null ids.
     */
    public void trackPlay(HashMap<String , String > param) {
        String serverId = param.get("serverId");
        String roleId = param.get("roleId");
        String level = param.get("roleLevel");

        if(serverId == null) {
            if(appContext != null) {
                Toast.makeText(appContext, "服务器id（serverId）不能为空", Toast.LENGTH_LONG).show();
                return;
            }
        }

        if(roleId == null) {
            if(appContext != null) {
                Toast.makeText(appContext, "角色id（roleId）不能为空", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The server id is stored in AppConfig before the "play" report, so later code that reads
        // it there sees the new value.
        AppConfig.getInstance().serverId = serverId;
        // "play" is passed straight to trackAction without withPrefix, and the caller's map gains
        // action "play".
        trackAction("play" , param);
        logServerId(serverId);
        logRoleId(roleId);
        if(level != null) {
            trackLevel(level);
        }
    }

    public void trackStartLoading() {
        trackSimpleEvent(startLoadingEvent, true);
    }

    public void trackStart(Activity context) {
        trackSimpleEvent(startEvent , true);
    }

    public void trackScenes(String scenes) {
        trackEventValue(scenesEvent , scenes , true);
    }

    public void trackEndLoading() {
        trackSimpleEvent(endLoadingEvent , true);
    }

    public void trackHangup(Activity context) {
        // withPrefix turns "hangup" into "gb_hangup" for all three sinks.
        trackSimpleEvent(hangupEvent , true);
    }

    /**
     * Facebook gets gb_Android_logined and AppsFlyer gets af_login with payload {af_login: uid},
     * with no stats upload from that call. The stats sink instead receives {uid, action:"ready"}.
     */
    public void trackLogin(String uid) {
        trackEventWithAlias(loginedEvent , uid , null , "af_login" , false);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", uid);
        trackAction(readyEvent , parameters);
        TrackingAgent.setAccount(uid , TrackingAgent.AccountType.TGTTypeRegistered , TrackingAgent.Gender.TGTSexUnknown , 0 , null);
    }

    public void trackStartResDownload() {
        trackSimpleEvent(startResDownloadEvent , true);
    }

    public void trackDestroy(Activity context) {
        trackSimpleEvent(destroyEvent , true);
    }

    public void trackPurchaseClick(String value) {
        trackEventValue(purchaseClickEvent , value , false);
    }

    public void trackEndResDownload() {
        trackSimpleEvent(endResDownloadEvent , true);
    }

    public void trackWakeup(Activity context) {
        // TrackingAgent.onResume runs before the wakeup event; trackStop mirrors this with
        // onPause.
        TrackingAgent.onResume(context);
        trackSimpleEvent(wakeupEvent , true);
    }

    public void trackPurchaseSuccess(String orderId) {
        LogUtil.warn(logTag , "trackIAPSuccess orderId = " + orderId);
        trackEventValue(purchaseSuccessEvent , orderId , false);
        // Revenue is reported once, and only for orders recorded by trackIapRequest in this
        // process. An unknown or already reported orderId sends no revenue.
        Map<String, String> iap = iapOrders.remove(orderId);
        if(iap == null) return;
        String product = iap.get("product");
        String amount = iap.get("amount");
        String currencyType = iap.get("currencyType");

        // The amount string is the one recorded at request time, not one supplied with the success
        // call.
        trackPurchase(product, amount, currencyType, orderId);
    }

    public void trackStartGuide() {
        trackSimpleEvent(startGuideEvent , true);
    }

    public void trackStop(Activity context) {
        TrackingAgent.onPause(context);
        trackSimpleEvent(stopEvent , true);
    }

    public void trackEndGuide() {
        // Facebook gets gb_Android_end_guide, while AppsFlyer gets af_tutorial_completion with an
        // empty payload. Like every trackEventNamed call, it is skipped until AppConfig is ready.
        trackEventNamed(endGuideEvent , null , "af_tutorial_completion" , true);
    }

    public void trackStartUpdate() {
        trackSimpleEvent(startUpdateEvent , true);
    }

    public void trackEndUpdate() {
        // Facebook gets gb_Android_end_update, while AppsFlyer gets af_update.
        trackEventNamed(endUpdateEvent , null , "af_update" , true);
    }


}
