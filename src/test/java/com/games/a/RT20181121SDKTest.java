package com.games.a;

import static com.games.testing.SdkHost.startGame;
import static com.games.testing.SdkHost.tap;
import static com.games.testing.SdkHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.games.sdk.model.AppConfig;
import com.games.util.log.LogUtil;
import com.games.testing.SdkHost;
import com.games.testing.SdkHost.Recorder;
import com.tracking.sdk.TrackingAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/** The calls a game makes on RT20181121SDK, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RT20181121SDKTest {
    private RT20181121SDK sdk;
    private StubServer server;
    private int seen;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.reset();
        sdk = RT20181121SDK.getInstance();
        seen = server.stats.size();
    }

    /** The last stats event of this test with this action. */
    private Map<String, String> lastStats(String action) {
        Map<String, String>[] found = new Map[1];
        waitUntil(action + " stats", () -> {
            for (Map<String, String> event : server.stats.subList(seen, server.stats.size()).toArray(new Map[0])) {
                found[0] = action.equals(event.get("action")) ? event : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    @After
    public void tearDown() {
        SdkHost.settle();
    }

    @Test
    public void initLoadsTheConfigPromptsTheUpdateAndShowsTheConfiguredLoginTypes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.RT20181121_initSDK(activity, SdkHost.GAME_ID, SdkHost.GAME_KEY, false);
        // The game asks for the login before the config has arrived; the screen follows it.
        Recorder game = SdkHost.loginScreen(activity);
        assertEquals("STUB-GOOGLE-PLAY-PUBLIC-KEY", AppConfig.getInstance().sdkConfig.googleBase64);
        String[] types = {"Guest", "Facebook", "GooglePlay", "GameBegin", "Twitter", "Line"};
        int[] buttons = {R.id.gb_login_id1_btn, R.id.gb_login_id2_btn, R.id.gb_login_id3_btn, R.id.gb_login_id4_btn,
                R.id.gb_login_id5_btn, R.id.gb_login_id6_btn};
        for (int n = 0; n < types.length; n++) {
            assertEquals(types[n], activity.findViewById(buttons[n]).getTag());
        }
        assertEquals("Guest", ((TextView) activity.findViewById(R.id.gb_login_id1_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.gb_login_id7_btn).getVisibility());
        assertTrue(game.calls.isEmpty());

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.0.10 is out.", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the download page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "/pages/download.html", shadowOf(activity).getNextStartedActivity().getDataString());

        DisplayMetrics screen = activity.getApplication().getResources().getDisplayMetrics();
        assertEquals("a design 750 wide", 750f, screen.widthPixels / screen.density, 0.01f);
    }

    @Test
    public void anUpdateIsOfferedByVersionNumberNotByText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0.9";
        sdk.RT20181121_initSDK(activity, SdkHost.GAME_ID, SdkHost.GAME_KEY, false);
        waitUntil("the prompt for 1.0.10 over 1.0.9", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void logsAreWrittenOnlyOnceSwitchedOnAndNameTheirCaller() {
        LogUtil.configure(false, "GBLog");
        LogUtil.warn("RT-test", "hidden");
        sdk.RT20181121_log();
        LogUtil.debug("RT-test", "d");
        LogUtil.info("RT-test", "i");
        LogUtil.warn("RT-test", "w");
        String caller = getClass().getName() + ".logsAreWrittenOnlyOnceSwitchedOnAndNameTheirCaller(";
        int[] levels = {Log.DEBUG, Log.INFO, Log.WARN};
        String[] texts = {"d", "i", "w"};
        assertEquals(3, ShadowLog.getLogsForTag("RT-test").size());
        for (int n = 0; n < 3; n++) {
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("RT-test").get(n);
            assertEquals(levels[n], item.type);
            assertTrue(item.msg, item.msg.startsWith(caller) && item.msg.endsWith("): " + texts[n]));
        }
        LogUtil.configure(false, "GBLog");
    }

    @Test
    public void aGameWithTheWrongKeyIsRefusedAndGetsNoLoginScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int asked = server.requests.size();
        sdk.RT20181121_initSDK(activity, SdkHost.GAME_ID, "not-the-key", false);
        sdk.RT20181121_login(activity, new Recorder());
        waitUntil("the config request", () -> server.requests.subList(asked, server.requests.size()).toString()
                .contains("/sdk/service-config.api"));
        SdkHost.settle();
        assertFalse(AppConfig.getInstance().sdkConfig.enabled);
        assertNull(activity.findViewById(R.id.gb_login_id1_btn));
    }

    @Test
    public void requestsCarryTheDevicesIdsAndTheLanguage() {
        Activity activity = startGame();
        waitUntil("the advertising id", () -> SdkHost.ADVERTISING_ID.equals(AppConfig.getInstance().advertisingId));
        sdk.RT20181121_setLanguage("zh-cn");
        assertEquals(Locale.SIMPLIFIED_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
        sdk.RT20181121_track("opened_shop");
        Map<String, String> event = lastStats("gb_opened_shop");
        assertEquals(SdkHost.ADVERTISING_ID, event.get("advertisingId"));
        assertEquals(AppConfig.getInstance().deviceId, event.get("deviceId"));
        assertEquals("zh-cn", event.get("lang"));

        String deviceId = AppConfig.getInstance().deviceId;
        AppConfig.getInstance().init(activity);
        assertEquals("the same id on the next start", deviceId, AppConfig.getInstance().deviceId);
    }

    @Test
    public void aLanguageSetBeforeInitIsAppliedAndKeptByInit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.RT20181121_setLanguage(activity, "zh-hk");
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals("zh-hk", activity.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("lang", null));
        sdk.RT20181121_initSDK(activity, SdkHost.GAME_ID, SdkHost.GAME_KEY, false);
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void theDefaultLanguageIsEnglishAgainOnTheNextStart() throws Exception {
        startGame();
        sdk.RT20181121_setLanguage("default");
        SdkHost.settle();
        SdkHost.reset();
        Activity next = startGame();
        assertEquals(Locale.ENGLISH, next.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void debugModeUsesTheEditServerAndShowsTheDebugPanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int asked = server.requests.size();
        sdk.RT20181121_initSDK(activity, SdkHost.GAME_ID, SdkHost.GAME_KEY, true);
        SdkHost.loginScreen(activity);
        assertTrue(server.requests.subList(asked, server.requests.size())
                .contains("localhost:" + server.port() + " /sdk/service-config.api"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gb_sdk_test).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.gb_sdk_isdebug)).isChecked());
        assertFalse(sdk.RT20181121_isLogined());
    }

    @Test
    public void isLoginedFollowsLoginAndLogout() {
        Activity activity = startGame();
        Recorder game = SdkHost.loginScreen(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.gb_sdk_test).getVisibility());
        assertFalse(sdk.RT20181121_isLogined());
        tap(activity, "Guest");
        waitUntil("the login", () -> game.user != null);
        assertTrue(sdk.RT20181121_isLogined());
        Recorder logout = new Recorder();
        sdk.RT20181121_logout(activity, logout);
        waitUntil("the logout", () -> logout.has("logout true"));
        assertFalse(sdk.RT20181121_isLogined());
    }

    @Test
    public void theBackKeyAsksBeforeQuittingAndClosesAnOpenPageFirst() {
        Activity activity = startGame();
        sdk.RT20181121_backPressed(new Recorder());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.gb_exit_game), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());

        sdk.showWebView(activity, server.baseUrl() + "/pages/notice.html");
        ShadowAlertDialog.reset();
        sdk.RT20181121_backPressed(new Recorder());
        assertNull("the page closed", activity.findViewById(R.id.gb_webview));
        assertNull("nothing asked", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void thePrivacyPolicyIsAskedUntilAccepted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder first = new Recorder();
        RT20181121SDK.RT20181121_privacyPolicy(activity, false, "", first);
        activity.findViewById(R.id.gb_gamebegin_privacy_no).performClick();
        waitUntil("the panel gone", () -> activity.findViewById(R.id.gb_gamebegin_privacy_no) == null);
        assertTrue(first.has("message false"));

        Recorder second = new Recorder();
        RT20181121SDK.RT20181121_privacyPolicy(activity, true, "", second);
        activity.findViewById(R.id.gb_gamebegin_privacy_ok).performClick();
        assertTrue(second.has("message true"));

        Recorder third = new Recorder();
        RT20181121SDK.RT20181121_privacyPolicy(activity, true, "", third);
        assertTrue(third.has("message true"));
        waitUntil("no panel", () -> activity.findViewById(R.id.gb_gamebegin_privacy_ok) == null);
    }

    @Test
    public void theGamesPermissionsAreRequestedAndTheGrantReported() {
        Activity activity = startGame();
        Recorder granted = new Recorder();
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        sdk.RT20181121_setSDKPermission(wanted, granted);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).grantPermissions(wanted);
        sdk.RT20181121_onRequestPermissionsResult(activity, 100, wanted,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.has("message true"));

        Recorder again = new Recorder();
        sdk.RT20181121_setSDKPermission(wanted, again);
        assertTrue("already granted", again.has("message true"));
    }

    @Test
    public void trackingReachesTheServerAndTheAnalyticsKits() {
        Activity activity = startGame();
        Recorder game = SdkHost.loginScreen(activity);
        tap(activity, "Guest");
        waitUntil("the login", () -> game.user != null);
        assertEquals(game.user.uid, lastStats("ready").get("uid"));
        assertEquals(game.user.uid, TrackingAgent.account);

        sdk.RT20181121_track("coins", "120");
        assertEquals("120", lastStats("gb_coins").get("gb_coins"));
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("item", "sword");
        sdk.RT20181121_track("bought", values);
        assertEquals("sword", lastStats("gb_bought").get("item"));

        HashMap<String, String> role = new HashMap<String, String>();
        role.put("serverId", "s3");
        role.put("roleId", "r3");
        role.put("roleLevel", "12");
        sdk.RT20181121_serverInfo(role);
        assertEquals("s3", lastStats("play").get("serverId"));
        assertEquals("s3", TrackingAgent.gameServer);
        assertEquals(12, TrackingAgent.level);
        assertEquals("s3", AppConfig.getInstance().serverId);

        sdk.RT20181121_endGuide();
        lastStats("gb_Android_end_guide");
        assertTrue(AppEventsLogger.EVENTS.contains("gb_Android_end_guide"));
        assertTrue(com.appsflyer.AppsFlyerLib.EVENTS.contains("af_tutorial_completion {}"));
    }
}
