/*
 * Tests purchases through the pay page. payPage() first sends role info with a serverId, which the
 * SDK needs, then calls RT20181121_buy, which puts a WebView into the activity. call() imitates
 * the page's prompt bridge: it builds the JSON request that onJsPrompt receives and parses the
 * JSON answer confirmed on the result. The tests then check what reached the Recorder, the
 * javascript: URLs loaded back into the page, and the events recorded by the AppsFlyer and
 * Facebook stubs.
 */
package com.games.ui.webview.jsjava;

import static com.games.testing.SdkHost.startGame;
import static com.games.testing.SdkHost.tap;
import static com.games.testing.SdkHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.games.a.R;
import com.games.a.RT20181121SDK;
import com.games.sdk.model.AppConfig;
import com.games.sdk.util.UserStorage;
import com.games.testing.SdkHost;
import com.games.testing.SdkHost.Recorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import stubserver.StubServer;

/** A purchase: the pay page, and what the page asks of RT20181121Charge through window.GBSDK. */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest {
    private RT20181121SDK sdk;
    private StubServer server;
    private Activity activity;
    private Recorder purchase;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.reset();
        sdk = RT20181121SDK.getInstance();
        activity = startGame();
        Recorder game = SdkHost.guestLogin(activity);
        purchase = new Recorder();
    }

    private WebView payPage() {
        HashMap<String, String> role = new HashMap<String, String>();
        role.put("serverId", "s1");
        role.put("roleId", "r1");
        role.put("roleLevel", "7");
        // Must come before buy. Without a serverId, buy opens no page, as the first test shows.
        sdk.RT20181121_serverInfo(role);
        sdk.RT20181121_buy(activity, "coins_100", "role-info", purchase);
        // Null if buy did not open a page.
        return activity.findViewById(R.id.gb_webview);
    }

    /** The page calls window.GBSDK.method(args) and gets the bridge's answer. */
    static JSONObject call(WebView page, String method, Object... args) throws Exception {
        // For example, call(page, "uploadImage", "my question", Uri.parse("f0")) builds
        // {"method":"uploadImage","args":[{"v":"my question"},{"f":"f0"}]}. Uri arguments become
        // "f" callback ids. Everything else goes through String.valueOf as a quoted string, so
        // false is sent as "false".
        StringBuilder json = new StringBuilder("{\"method\":\"" + method + "\",\"args\":[");
        for (int n = 0; n < args.length; n++) {
            json.append(n == 0 ? "" : ",").append(args[n] instanceof Uri ? "{\"f\":\"" + args[n] + "\"}"
                    : "{\"v\":" + JSONObject.quote(String.valueOf(args[n])) + "}");
        }
        // The receiver ignores confirm and cancel. The answer is read back with getStringResult,
        // which has nothing to parse unless the client confirmed a result.
        JsPromptResult result = new JsPromptResult(answered -> { });
        // The page's current URL is passed as the prompt origin, and the default value is empty.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), json.append("]}").toString(), "", result);
        return new JSONObject(result.getStringResult());
    }

    @After
    public void tearDown() {
        SdkHost.settle();
    }

    @Test
    public void aPurchaseNeedsTheServerInfoThenOpensThePayPageWithItsBridge() throws Exception {
        // Role info has not been sent yet, so this buy must open nothing.
        sdk.RT20181121_buy(activity, "coins_100", "role-info", purchase);
        assertNull("no serverId yet", activity.findViewById(R.id.gb_webview));

        WebView page = payPage();
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // Drops the query to compare the base address, then checks the parameters one by one.
        assertEquals(server.baseUrl() + "/sdk/pay.html", url.buildUpon().clearQuery().toString());
        assertEquals("coins_100", url.getQueryParameter("productId"));
        assertEquals("s1", url.getQueryParameter("serverId"));
        assertEquals("role-info", url.getQueryParameter("callback"));

        // Reaching 50% progress makes the client inject the bridge script, which becomes the last
        // loaded URL.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        String bridge = shadowOf(page).getLastLoadedUrl();
        assertTrue(bridge.startsWith("javascript:") && bridge.contains("var n='GBSDK'") && bridge.contains("'GoogleWallet'"));
    }

    @Test
    public void googleWalletEndsUnpaidAndRunsThePagesCallback() throws Exception {
        WebView page = payPage();
        // The third argument is page JavaScript that the SDK loads back as a javascript: URL when
        // it finishes.
        assertEquals(200, call(page, "GoogleWallet", "coins_100", "order-1", "payDone('GoogleWallet')").getInt("code"));
        assertEquals("javascript:payDone('GoogleWallet')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void bluePayPaysOnceAfterThePermissionsAreGrantedAndNotAfterARefusal() throws Exception {
        WebView page = payPage();
        // The payment request selects the payByWallet channel, which the BluePay stub always
        // answers with 404 NOT_PAID.
        String wallet = "{\"method\":\"payByWallet\",\"price\":\"100\",\"currency\":\"THB\"}";
        call(page, "callBluePay", wallet, Uri.parse("f0"));
        // Request code 102 is the permission request this payment waits for.
        SdkHost.answerPermissionRequest(activity, 102, false);
        // One simulated second, so a payment that the refusal failed to stop would have run and
        // logged by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The BluePay stub logs under this tag once per pay call, so an empty log means no payment
        // was started.
        assertTrue("no payment after a refusal", ShadowLog.getLogsForTag("BluePay").isEmpty());

        call(page, "callBluePay", wallet, Uri.parse("f1"));
        SdkHost.answerPermissionRequest(activity, 102, true);
        waitUntil("the payment's answer", () -> shadowOf(page).getLastLoadedUrl().contains("404"));
        // The stub's 404 reaches the page as [404,"Fail"] under callback id f1.
        assertEquals("javascript:window.GBSDK.__cb('f1',[404,\"Fail\"]);", shadowOf(page).getLastLoadedUrl());
        // Exactly one log line: the refused request never starts a payment later.
        assertEquals("one payment", 1, ShadowLog.getLogsForTag("BluePay").size());
    }

    @Test
    public void aChargeIsTrackedWithItsAmountAndCurrencyAndReachesTheGame() throws Exception {
        WebView page = payPage();
        // Sends order id, amount, currency and product, followed by the channel and a last value.
        // The success call then names the same order, and tracking uses the values sent here.
        call(page, "onChargeRequest", "order-9", "4.99", "USD", "coins_100", "GooglePlay", "100");
        call(page, "onChargeSuccess", "order-9");
        assertTrue(AppEventsLogger.EVENTS.toString(), AppEventsLogger.EVENTS.contains("purchase 4.99 USD Bundle[{orderId=order-9}]"));
        assertTrue(AppEventsLogger.EVENTS.contains("gb_Android_purchase_success Bundle[{gb_Android_purchase_success=order-9}]"));
        // The purchase is the latest AppsFlyer event, read from the stub's EVENTS list.
        String purchaseEvent = AppsFlyerLib.EVENTS.get(AppsFlyerLib.EVENTS.size() - 1);
        assertTrue(purchaseEvent, purchaseEvent.startsWith("af_purchase") && purchaseEvent.contains("af_revenue=4.99")
                && purchaseEvent.contains("af_currency=USD") && purchaseEvent.contains("af_content_id=coins_100"));
        assertTrue(purchase.has("purchase true purchase success"));
    }

    @Test
    public void aFailedOrClosedPayPageTellsTheGame() throws Exception {
        WebView page = payPage();
        // The page's failure message reaches the game's purchase listener.
        call(page, "onChargeFailed", "order-8", "card declined");
        assertTrue(purchase.has("purchase false card declined"));

        Recorder second = new Recorder();
        // A second buy replaces the page. closeWindow is sent to the new view, and its listener,
        // not the first one, hears the cancel.
        sdk.RT20181121_buy(activity, "coins_500", "role-info", second);
        call(activity.findViewById(R.id.gb_webview), "closeWindow");
        assertTrue(second.has("purchase false User Cancel"));
        // An unknown method answers code 500, and the first page's bridge still answers.
        assertEquals(500, call(page, "noSuchMethod").getInt("code"));
    }

    @Test
    public void thePageHidesAndShowsItselfAndAHiddenPageConfigOpensItHidden() throws Exception {
        // Set before opening, so the page starts hidden.
        AppConfig.getInstance().sdkConfig.hidePayPage = true;
        WebView page = payPage();
        assertFalse(page.isShown());
        call(page, "setHidePayPage", false);
        assertTrue(page.isShown());
        call(page, "setHidePayPage", true);
        assertFalse(page.isShown());
    }

    @Test
    public void anExpiredTokenEndsTheLoginWithOrWithoutALogoutListener() throws Exception {
        WebView page = payPage();
        // The first expiry runs without any logout listener set. The login and the stored user
        // must be cleared anyway.
        call(page, "tokenExpire");
        assertFalse(sdk.RT20181121_isLogined());
        assertNull(UserStorage.loadUser(activity));

        Recorder logout = new Recorder();
        sdk.RT20181121_setLogoutLister(logout);
        // Logs in again so the second expiry has a user to end, this time with the listener set.
        SdkHost.guestLogin(activity);
        call(page, "tokenExpire");
        assertFalse(sdk.RT20181121_isLogined());
        assertNull(UserStorage.loadUser(activity));
        waitUntil("the game's logout", () -> logout.has("logout true"));
    }
}
