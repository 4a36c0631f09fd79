/*
 * Drives the SDK inside Robolectric for the tests. server() starts one StubServer on demand and
 * points both base-URL system properties at it. reset() then clears the SDK's static singletons
 * and fakes the Play services advertising-id service. startGame, loginScreen and guestLogin take
 * the SDK step by step to an initialised game, an open login screen and a finished guest login,
 * each building on the one before. Recorder keeps the listener callbacks as strings, and waitUntil
 * and settle pump the main looper while the SDK's threads work. A test calls reset before
 * startGame, and settle when it is done.
 */
package com.games.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.games.a.RT20181121SDK;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.RT20181121SDKUserModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host side of the tests: one stand-in server for the whole run, which both base URLs point
 * at (the edit one by the name localhost), and a clean slate of the SDK's singletons per test.
 */
public final class SdkHost {
    public static final String GAME_ID = "10001";
    public static final String GAME_KEY = "stub-game-key";
    /**
     * The fake advertising-id binder below answers transaction code 1 with this id.
     */
    public static final String ADVERTISING_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    /**
     * Shared by every test in the JVM; it is set once and never stopped or replaced here.
     */
    private static StubServer server;

    /**
     * synchronized, so two first callers still start only one server and set the properties once.
     */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which port() reads back for both URLs.
            server = StubServer.start(0, new File("stubs/data"));
            System.setProperty("sdk.baseUrl", "http://127.0.0.1:" + server.port());
            System.setProperty("sdk.editBaseUrl", "http://localhost:" + server.port());
        }
        return server;
    }

    /** Starts the server and forgets every singleton an earlier test left behind. */
    public static StubServer reset() throws Exception {
        StubServer stub = server();
        // Pairs of class name and static field. A field missing from this list keeps its object
        // from the previous test.
        String[][] statics = {
                {"com.games.a.RT20181121SDK", "mInstance"},
                {"com.games.sdk.model.AppConfig", "instance"},
                {"com.games.sdk.ui.login.LoginManager", "instance"},
                {"com.games.sdk.ui.floating.GameStateManager", "instance"},
                {"com.games.sdk.ui.floating.FloatingMenu", "instance"},
                {"com.games.ui.webview.WebViewController", "instance"},
                {"com.games.ui.webview.cookie.WebCookieManager", "instance"},
                {"com.games.ui.webview.SoftKeyboardHelper", "instance"},
                {"com.games.sdk.util.panel.PanelManager", "instance"},
                {"com.games.sdk.iap.IapManager", "instance"},
                {"com.games.sdk.iap.GoogleIapManager", "instance"},
                {"com.games.sdk.tracker.TrackerManager", "instance"},
                {"com.games.a.c.facebook.FacebookLogin", "instance"},
                {"com.games.a.c.google.GoogleLogin", "instance"},
                {"com.games.a.c.line.LineLogin", "instance"},
                {"com.games.twitter.TwitterLoginManager", "instance"},
                {"com.games.util.loading.LoadingDialog", "dialog"},
                {"com.games.ui.webview.jsjava.RT20181121Float", "uploadCallback"},
                {"com.games.ui.webview.jsjava.UploadConstants", "filePathCallback"},
                {"com.games.util.locale.LocaleUtil", "resources"},
                {"com.games.util.locale.LocaleUtil", "appContext"},
        };
        for (String[] entry : statics) {
            // getDeclaredField finds private fields but not inherited ones. A renamed class or
            // field makes reset throw ClassNotFoundException or NoSuchFieldException rather than
            // quietly leave state behind.
            Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            // The null receiver works because every listed field is static. A static final field
            // would make set throw IllegalAccessException even after setAccessible.
            field.set(null, null);
        }
        // Registered again on every reset, because Robolectric gives each test a fresh application
        // and its shadow.
        playServicesAdvertisingId();
        return stub;
    }

    /** The device's Play services: its advertising id service answers ADVERTISING_ID, tracking not limited. */
    private static void playServicesAdvertisingId() {
        // The shadow matches a bindService call by this intent, so its action and package must
        // equal the ones the SDK's binding uses.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        if (code == 1) {
                            reply.writeString(ADVERTISING_ID);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                });
    }

    /** A game Activity on which the SDK has been initialised and has loaded the server's config. */
    public static Activity startGame() {
        // setup() takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RT20181121SDK.getInstance().RT20181121_initSDK(activity, GAME_ID, GAME_KEY, false);
        // sdkConfig.enabled becomes true only once the server's config has loaded. If it stays
        // false, this fails after the 15 seconds of waitUntil.
        waitUntil("the config", () -> AppConfig.getInstance().sdkConfig.enabled);
        return activity;
    }

    /** The game asks for the login; the login screen comes up. */
    public static Recorder loginScreen(Activity activity) {
        Recorder game = new Recorder();
        RT20181121SDK.getInstance().RT20181121_login(activity, game);
        // The login button with this id appears only when the login screen is inflated into the
        // activity.
        waitUntil("the login screen", () -> activity.findViewById(com.games.a.R.id.gb_login_id1_btn) != null);
        return game;
    }

    /** A guest login from the login screen. */
    public static Recorder guestLogin(Activity activity) {
        Recorder game = loginScreen(activity);
        tap(activity, "Guest");
        // The Recorder sets user only on a successful login, so a failed guest login ends in a
        // timeout.
        waitUntil("the guest login", () -> game.user != null);
        return game;
    }

    /**
     * The device answers the permission request made under this code, granting or refusing all
     * it asked, and the game forwards the answer to the SDK.
     */
    public static void answerPermissionRequest(Activity activity, int requestCode, boolean grant) {
        // Pops the next activity started for a result. If nothing asked for permissions, request
        // is null and the next line throws NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the shadow makes later permission checks pass. A refusal leaves the
            // permissions ungranted, as a real denial would.
            shadowOf(activity).grantPermissions(asked);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // A real game forwards this from its own onRequestPermissionsResult, so the test does the
        // same after delivering the result to the activity.
        RT20181121SDK.getInstance().RT20181121_onRequestPermissionsResult(activity, requestCode, asked, results);
    }

    /** Clicks the view carrying this tag, such as a login button by its login type. */
    public static void tap(Activity activity, String tag) {
        // findViewWithTag compares tags with equals across the whole window. If no view carries
        // the tag, it returns null and the click throws NullPointerException.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /** Keeps what the SDK reports to the game. */
    public static class Recorder extends RT20181121SDKListener {
        /**
         * Calls are added in order. Reading the list directly is not synchronized, so has() is the
         * safe way to check it while SDK threads may still report.
         */
        public final List<String> calls = new ArrayList<String>();
        /**
         * volatile, so a test thread polling in waitUntil sees a user set on another thread.
         */
        public volatile RT20181121SDKUserModel user;

        @Override
        public synchronized void login(boolean success, String message, RT20181121SDKUserModel user) {
            calls.add("login " + success + " " + message);
            if (success) {
                this.user = user;
            }
        }

        @Override
        public synchronized void message(boolean result) {
            calls.add("message " + result);
        }

        @Override
        public synchronized void logout(boolean success) {
            calls.add("logout " + success);
        }

        @Override
        public synchronized void purchase(boolean success, String orderId) {
            calls.add("purchase " + success + " " + orderId);
        }

        /**
         * Exact match on the recorded string, e.g. "purchase false User Cancel" for
         * purchase(false, "User Cancel").
         */
        public synchronized boolean has(String call) {
            return calls.contains(call);
        }
    }

    /**
     * Lets the SDK's worker threads of this test finish and their UI work run, so that none of it
     * lands in the next test.
     */
    public static void settle() {
        // Waits for threads whose frame just above the bottom one belongs to a com.games class.
        // For example, new Thread(r) with an SDK runnable r has Thread.run at the bottom and r's
        // run above it, so the test waits for it. Threads of an executor show the executor's
        // worker there and are not counted. Stacks with a single frame are skipped.
        waitUntil("the SDK's threads", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                stack.length > 1 && stack[stack.length - 2].getClassName().startsWith("com.games.")));
        // Runs what the finished threads posted to the main thread, so those tasks do not run in
        // the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper, its delayed tasks and the SDK's threads run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Real wall-clock limit, independent of the simulated looper time advanced below.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the paused looper clock forward by 100 ms, so delayed tasks fire in
            // simulated time. A task posted one second ahead runs by about the tenth round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked after idling, so a condition that is already true still gets one idle pass
            // first.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives the SDK's background threads real time to progress between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Throws an AssertionError naming what was awaited.
        fail("timed out waiting for " + what);
    }
}
