/*
 * Drives the Facebook, Google, LINE and Twitter buttons on the login screen under Robolectric.
 * Each test taps a button and reads the activity-for-result intent the SDK started. It then feeds
 * an answer intent back through the SDK's onActivityResult, as a game would. setUp resets SdkHost
 * and opens the login screen with a Recorder that captures the game callbacks, so every test
 * begins logged out. Because the SDK singleton keeps its login state between calls, switching
 * providers inside one test needs a logout, a wait for it and a fresh login call before the next
 * tap.
 */
package com.games.a.c;

import static com.games.testing.SdkHost.startGame;
import static com.games.testing.SdkHost.tap;
import static com.games.testing.SdkHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.games.a.R;
import com.games.a.RT20181121SDK;
import com.games.sdk.model.AppConfig;
import com.games.testing.SdkHost;
import com.games.testing.SdkHost.Recorder;
import com.google.android.gms.auth.api.Auth;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook, Google, LINE and Twitter sign-in: the login button opens the provider's sign-in
 * screen, the game forwards its result, and the SDK logs the account in at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderLoginTest {
    /**
     * The singleton shared with the login screen; isLogined reports the state it keeps across
     * every call in a test.
     */
    private RT20181121SDK sdk;
    private Activity activity;
    /**
     * Receives the SDK's login callbacks; tests poll its user field and set it back to null before
     * a second login so the wait sees the new account and not the old one.
     */
    private Recorder game;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        sdk = RT20181121SDK.getInstance();
        activity = startGame();
        game = SdkHost.loginScreen(activity);
    }

    /** Taps the provider's button; the device's sign-in screen answers, and the game forwards it. */
    private String signIn(String button, int resultCode, Intent answer) {
        tap(activity, button);
        // Robolectric records the startActivityForResult the tap caused; its request code is
        // echoed back so the SDK can route the answer to the provider that asked. If the tap
        // started nothing, this returns null and the next line throws NullPointerException.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        sdk.RT20181121_onActivityResult(asked.requestCode, resultCode, answer);
        // The action returned lets callers check which provider's screen was opened, for example
        // LoginManager.ACTION_LOGIN for Facebook.
        return asked.intent.getAction();
    }

    /**
     * The token is derived from the id, so facebook("fb-1") carries user id fb-1 and token
     * token-fb-1, and the same id always yields the same extras.
     */
    private static Intent facebook(String id) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, "token-" + id);
    }

    @After
    public void tearDown() {
        SdkHost.settle();
    }

    @Test
    public void eachProviderLogsItsAccountIn() {
        // The first sign-in uses the screen setUp opened; the expected name is the provider joined
        // to the account id, here Facebook_fb-1.
        assertEquals(LoginManager.ACTION_LOGIN, signIn("Facebook", Activity.RESULT_OK, facebook("fb-1")));
        waitUntil("the Facebook login", () -> game.user != null);
        assertEquals("Facebook_fb-1", game.user.userName);
        assertEquals("Facebook", game.user.logintype);
        assertTrue(sdk.RT20181121_isLogined());

        // Each row holds the button tag, the action the opened screen must carry and the user name
        // expected back; row i pairs with answers[i].
        String[][] providers = {
                {"GooglePlay", Auth.ACTION_SIGN_IN, "Google_Gina"},
                {"Line", LineLoginApi.ACTION_LOGIN, "Line_Lin"},
                {"Twitter", TwitterAuthClient.ACTION_AUTHORIZE, "Twitter_tweety"},
        };
        Intent[] answers = {
                new Intent().putExtra(Auth.EXTRA_ID, "g-2").putExtra(Auth.EXTRA_DISPLAY_NAME, "Gina")
                        .putExtra(Auth.EXTRA_EMAIL, "gina@example.com").putExtra(Auth.EXTRA_ID_TOKEN, "g-token"),
                new Intent().putExtra(LineLoginApi.EXTRA_USER_ID, "line-3").putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Lin"),
                new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw").putExtra(TwitterAuthClient.EXTRA_SECRET, "s")
                        .putExtra(TwitterAuthClient.EXTRA_USER_ID, 4L).putExtra(TwitterAuthClient.EXTRA_USER_NAME, "tweety"),
        };
        for (int i = 0; i < providers.length; i++) {
            // Log out and wait for it, then clear the recorder's user, or the wait below would
            // pass at once on the previous account.
            sdk.RT20181121_logout(activity);
            waitUntil("the logout", () -> !sdk.RT20181121_isLogined());
            game.user = null;
            sdk.RT20181121_login(activity, game);
            // The login call shows its screen asynchronously, so tapping before the button exists
            // would find nothing.
            waitUntil("the login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
            assertEquals(providers[i][1], signIn(providers[i][0], Activity.RESULT_OK, answers[i]));
            String name = providers[i][2];
            waitUntil(name, () -> game.user != null);
            assertEquals(name, game.user.userName);
            // Only Google gave an email, which the server's cookie reports as bound.
            assertEquals(i == 0, game.user.isBindEmail);
        }
    }

    @Test
    public void theSameProviderAccountComesBackToTheSameUser() {
        // The same Facebook id fb-same is used for both logins, and the uid from the first is kept
        // to compare with the second.
        signIn("Facebook", Activity.RESULT_OK, facebook("fb-same"));
        waitUntil("the first login", () -> game.user != null);
        String uid = game.user.uid;
        sdk.RT20181121_logout(activity);
        waitUntil("the logout", () -> !sdk.RT20181121_isLogined());
        game.user = null;
        sdk.RT20181121_login(activity, game);
        waitUntil("the login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        signIn("Facebook", Activity.RESULT_OK, facebook("fb-same"));
        waitUntil("the second login", () -> game.user != null);
        assertEquals(uid, game.user.uid);
    }

    @Test
    public void aCancelledSignInLeavesTheUserLoggedOut() {
        // Each cancel passes a null intent; the Google toast is checked straight after its call
        // because a later toast would replace it as the latest.
        signIn("Facebook", Activity.RESULT_CANCELED, null);
        signIn("GooglePlay", Activity.RESULT_CANCELED, null);
        assertEquals("Google login failed", ShadowToast.getTextOfLatestToast());
        signIn("Line", Activity.RESULT_CANCELED, null);
        signIn("Twitter", Activity.RESULT_CANCELED, null);
        // Settle pending work first, so a late callback would already show up in game.calls or in
        // isLogined.
        SdkHost.settle();
        assertFalse(sdk.RT20181121_isLogined());
        assertTrue(game.calls.isEmpty());
        assertTrue("the login screen stays", activity.findViewById(R.id.gb_login_id1_btn).isShown());
    }

    @Test
    public void inBindModeAProviderAccountIsBoundToTheGuest() {
        // A guest login first supplies the uid that the bind must keep.
        tap(activity, "Guest");
        waitUntil("the guest login", () -> game.user != null);
        String uid = game.user.uid;
        Recorder bind = new Recorder();
        // Written out in full because the Facebook LoginManager is imported under the same simple
        // name.
        com.games.sdk.ui.login.LoginManager.getInstance().bindAccount(bind);
        waitUntil("the bind screen", () -> activity.getWindow().getDecorView().findViewWithTag("Facebook") != null);
        signIn("Facebook", Activity.RESULT_OK, facebook("fb-bind"));
        // The bind result arrives on its own Recorder as message true, not as a new login on game.
        waitUntil("the bind", () -> bind.has("message true"));
        // After binding, the current user keeps the guest uid, takes a name other than the
        // guest's, and isQLUser turns false.
        assertEquals(uid, AppConfig.getInstance().user.uid);
        assertNotEquals("no longer a guest name", game.user.userName, AppConfig.getInstance().user.userName);
        assertFalse(AppConfig.getInstance().user.isQLUser());
    }
}
