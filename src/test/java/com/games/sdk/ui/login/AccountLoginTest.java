/*
 * Exercises the login screen's own account paths: guest login and the token login it enables on
 * the next start, registering and logging in with a name and password, the form's field checks,
 * and password-reset mail. It also covers binding a guest, the test-user switch in the user
 * centre, the loading spinner and the close button. setUp resets SdkHost, keeps the StubServer to
 * read its request log, starts the game and opens the login screen with a Recorder for the game
 * callbacks. Server answers are awaited with waitUntil, while local checks such as toasts for bad
 * input are asserted straight after the click.
 */
package com.games.sdk.ui.login;

import static com.games.testing.SdkHost.startGame;
import static com.games.testing.SdkHost.tap;
import static com.games.testing.SdkHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.EditText;

import com.games.a.R;
import com.games.a.RT20181121SDK;
import com.games.sdk.model.AppConfig;
import com.games.sdk.util.UserStorage;
import com.games.testing.SdkHost;
import com.games.testing.SdkHost.Recorder;
import com.games.util.loading.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Guest, account-form and token logins from the login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private RT20181121SDK sdk;
    private StubServer server;
    private Activity activity;
    private Recorder game;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.reset();
        sdk = RT20181121SDK.getInstance();
        activity = startGame();
        game = SdkHost.loginScreen(activity);
    }

    /**
     * Throws ClassCastException if the view is not an EditText, and NullPointerException if no
     * view with that id is on screen.
     */
    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the GameBegin panel, fills both fields and submits; the result arrives later through
     * game or as a toast.
     */
    private void accountLogin(String name, String password) {
        tap(activity, "GameBegin");
        fill(R.id.gb_login_username, name);
        fill(R.id.gb_login_psd, password);
        activity.findViewById(R.id.gb_gamebegin_login_btn).performClick();
    }

    @After
    public void tearDown() {
        SdkHost.settle();
    }

    @Test
    public void guestLoginLogsInAndTheNextStartLogsInByToken() throws Exception {
        assertFalse(sdk.RT20181121_isLogined());
        tap(activity, "Guest");
        waitUntil("the guest login", () -> game.user != null);
        // A guest account's user name ends with .QL.
        assertTrue(game.user.userName.endsWith(".QL"));
        assertTrue(sdk.RT20181121_isLogined());
        String uid = game.user.uid;

        // Reset and start a new activity; the user from the guest login is expected to be found
        // again, so the login call signs in by token with no screen and returns the same uid.
        SdkHost.reset();
        Activity next = startGame();
        Recorder nextGame = new Recorder();
        sdk.RT20181121_login(next, nextGame);
        waitUntil("the auto login", () -> nextGame.user != null);
        assertEquals(uid, nextGame.user.uid);
        // Each entry in the request log holds host, port and path, so the match must use exactly
        // that form for the token sign-in call.
        assertTrue(server.requests.contains("127.0.0.1:" + server.port() + " /sdk/sign-token.api"));
        assertNull("no login screen", next.findViewById(R.id.gb_login_id1_btn));
    }

    @Test
    public void anExpiredTokenFallsBackToTheLoginScreen() throws Exception {
        tap(activity, "Guest");
        waitUntil("the guest login", () -> game.user != null);
        Recorder logout = new Recorder();
        // The two-argument logout reports the server's answer as logout true; waiting for it makes
        // sure the token has ended before the user is written back.
        sdk.RT20181121_logout(activity, logout);
        waitUntil("the server's logout", () -> logout.has("logout true"));
        // A user left on the device whose token the server has ended.
        UserStorage.saveUser(activity, game.user);

        SdkHost.reset();
        Activity next = startGame();
        // The token login fails, so the SDK falls back to showing the login screen and stays
        // logged out.
        sdk.RT20181121_login(next, new Recorder());
        waitUntil("the login screen", () -> next.findViewById(R.id.gb_login_id1_btn) != null);
        assertFalse(sdk.RT20181121_isLogined());
    }

    @Test
    public void registerThenLogInWithNameAndPasswordRemembersThem() {
        // Register from the GameBegin panel; success logs in with the new name.
        tap(activity, "GameBegin");
        activity.findViewById(R.id.gb_gamebegin_register_btn).performClick();
        fill(R.id.gb_register_username, "newplayer");
        fill(R.id.gb_register_psd, "password1");
        activity.findViewById(R.id.gb_register_btn).performClick();
        waitUntil("the registration", () -> game.user != null);
        assertEquals("newplayer", game.user.userName);
        // The register panel is gone at once after success, while the login screen closes only
        // later.
        assertNull("every panel closed", activity.findViewById(R.id.gb_login_gamebegin_register));
        waitUntil("the login screen closed", () -> activity.findViewById(R.id.gb_login_id1_btn) == null);

        sdk.RT20181121_logout(activity);
        waitUntil("the logout", () -> !sdk.RT20181121_isLogined());
        // The same recorder is reused; the GameBegin panel must now be filled with the name and
        // password that were used last.
        sdk.RT20181121_login(activity, game);
        waitUntil("the login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        tap(activity, "GameBegin");
        assertEquals("newplayer", ((EditText) activity.findViewById(R.id.gb_login_username)).getText().toString());
        assertEquals("password1", ((EditText) activity.findViewById(R.id.gb_login_psd)).getText().toString());
        // Cleared only after the field checks, so the wait below sees the new login.
        game.user = null;
        activity.findViewById(R.id.gb_gamebegin_login_btn).performClick();
        waitUntil("the login", () -> game.user != null);
        assertTrue(sdk.RT20181121_isLogined());
    }

    @Test
    public void aTakenNameIsRefusedWithTheServersMessage() {
        tap(activity, "GameBegin");
        activity.findViewById(R.id.gb_gamebegin_register_btn).performClick();
        fill(R.id.gb_register_username, "player1");
        fill(R.id.gb_register_psd, "password1");
        activity.findViewById(R.id.gb_register_btn).performClick();
        // The toast shows the server's refusal text, which names the account that was asked for.
        waitUntil("the answer", () -> "The name player1 is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sdk.RT20181121_isLogined());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysLoggedOut() {
        accountLogin("player1", "wrongpass");
        // The game hears login false with the server's message, and the same message is shown as a
        // toast.
        waitUntil("the answer", () -> game.has("login false Wrong account name or password"));
        waitUntil("the toast", () -> "Wrong account name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sdk.RT20181121_isLogined());
    }

    @Test
    public void theFormChecksItsFieldsBeforeSending() {
        // Mark the request count; ab is refused for its length and 123 for its password, both
        // without any request to the sign-in call.
        int requests = server.requests.size();
        accountLogin("ab", "secret1");
        assertEquals(activity.getString(R.string.gb_login_name_wrong_length), ShadowToast.getTextOfLatestToast());
        fill(R.id.gb_login_username, "player1");
        fill(R.id.gb_login_psd, "123");
        activity.findViewById(R.id.gb_gamebegin_login_btn).performClick();
        assertEquals(activity.getString(R.string.gb_login_login_wrong_psd), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.subList(requests, server.requests.size()).toString().contains("/sdk/sign-inApi.api"));
    }

    @Test
    public void forgottenPasswordMailAnswersForKnownAndUnknownEmails() {
        tap(activity, "GameBegin");
        activity.findViewById(R.id.gb_gamebegin_retrieve_psd_btn).performClick();
        // Text without an email form is refused locally with a toast, so no wait is needed.
        fill(R.id.gb_login_retrieve_edit, "not-an-email");
        activity.findViewById(R.id.gb_login_retrieve_next_btn).performClick();
        assertEquals(activity.getString(R.string.gb_login_retrieve_input_cerrect_email), ShadowToast.getTextOfLatestToast());

        // Known and unknown addresses both reach the server, and each gets its own toast answer.
        fill(R.id.gb_login_retrieve_edit, "player1@example.com");
        activity.findViewById(R.id.gb_login_retrieve_next_btn).performClick();
        waitUntil("the mail", () -> "A mail to reset your password was sent to player1@example.com".equals(ShadowToast.getTextOfLatestToast()));
        fill(R.id.gb_login_retrieve_edit, "nobody@example.com");
        activity.findViewById(R.id.gb_login_retrieve_next_btn).performClick();
        waitUntil("the refusal", () -> "No account uses the email nobody@example.com".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGuestBindsANameAndPasswordToItsAccount() {
        tap(activity, "Guest");
        waitUntil("the guest login", () -> game.user != null);
        String uid = game.user.uid;
        Recorder bind = new Recorder();
        // Bind mode reports on its own Recorder and reuses the login screen.
        LoginManager.getInstance().bindAccount(bind);
        waitUntil("the bind screen", () -> activity.getWindow().getDecorView().findViewWithTag("GameBegin") != null);
        // The bind screen offers no Guest button.
        assertNull("no guest button when binding", activity.getWindow().getDecorView().findViewWithTag("Guest"));
        // In bind mode the register fields bind a name and password to the guest's uid, reported
        // on bind as message true.
        tap(activity, "GameBegin");
        fill(R.id.gb_register_username, "boundname");
        fill(R.id.gb_register_psd, "password2");
        activity.findViewById(R.id.gb_register_btn).performClick();
        waitUntil("the bind", () -> bind.has("message true"));
        assertEquals(uid, AppConfig.getInstance().user.uid);
        assertEquals("boundname", AppConfig.getInstance().user.userName);
        // The user saved on the device takes the bound name as well.
        assertEquals("boundname", UserStorage.loadUser(activity).userName);
    }

    @Test
    public void inTheUserCentreATestUserLogsInAsAnotherUserAndAnyUserLogsOut() throws Exception {
        tap(activity, "Guest");
        waitUntil("the guest login", () -> game.user != null);
        String guest = game.user.uid;
        sdk.RT20181121_userInfo(activity, new Recorder());
        // A guest is not a test user, so the manager login row is hidden.
        assertEquals("only for test users", View.GONE, activity.findViewById(R.id.gb_manager_login).getVisibility());
        activity.findViewById(R.id.gb_userinfo_close).performClick();
        waitUntil("the panel gone", () -> activity.findViewById(R.id.gb_userinfo_id) == null);
        sdk.RT20181121_logout(activity);
        waitUntil("the logout", () -> !sdk.RT20181121_isLogined());

        sdk.RT20181121_login(activity, game);
        waitUntil("the login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        game.user = null;
        // The test relies on player1 with secret1 being an account for which the manager login row
        // shows.
        accountLogin("player1", "secret1");
        waitUntil("the test user's login", () -> game.user != null);
        Recorder centre = new Recorder();
        sdk.RT20181121_userInfo(activity, centre);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gb_manager_login).getVisibility());
        // Enter the guest's uid and submit; the saved user becomes that uid once the server
        // answers.
        fill(R.id.gb_manager_login_edit, guest);
        activity.findViewById(R.id.gb_manager_login_btn).performClick();
        waitUntil("the other user's login", () -> guest.equals(String.valueOf(UserStorage.loadUser(activity).uid)));

        // Logout from the user centre reports logout true to the centre recorder, ends the login,
        // closes the panel and removes the saved user.
        activity.findViewById(R.id.gb_userinfo_logout).performClick();
        waitUntil("the logout", () -> centre.has("logout true"));
        assertFalse(sdk.RT20181121_isLogined());
        waitUntil("the panel gone", () -> activity.findViewById(R.id.gb_userinfo_id) == null);
        assertNull(UserStorage.loadUser(activity));
    }

    @Test
    public void aSpinnerHiddenByTheBackKeyIsNotBroughtBackOnAnotherScreen() {
        tap(activity, "Guest");
        // The back key hides the spinner during the guest login; a later show on another activity
        // must bind the dialog to that activity rather than bring back the hidden one.
        LoadingDialog.dialog.onBackPressed();
        waitUntil("the guest login", () -> game.user != null);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog.show(next);
        assertEquals(next, ((ContextWrapper) LoadingDialog.dialog.getContext()).getBaseContext());
    }

    @Test
    public void theCloseButtonClosesTheLoginScreenAndTheBindScreen() {
        // Without the float ball the login screen hides its close button.
        assertEquals("no close button without the float ball", View.GONE, activity.findViewById(R.id.gb_login_close).getVisibility());
        tap(activity, "Guest");
        waitUntil("the guest login", () -> game.user != null);
        sdk.RT20181121_userInfo(activity, new Recorder());
        // The bind screen opened from the user centre has a close button, and closing it leaves
        // the user logged in.
        activity.findViewById(R.id.gb_user_bind).performClick();
        waitUntil("the bind screen", () -> activity.findViewById(R.id.gb_login_close) != null);
        tap(activity, "Close");
        waitUntil("the bind screen closed", () -> activity.findViewById(R.id.gb_login_close) == null);
        assertTrue(sdk.RT20181121_isLogined());

        sdk.RT20181121_logout(activity);
        // The logout is not awaited here; the login call with true shows the screen with its close
        // button, which then closes it.
        sdk.RT20181121_login(activity, true, game);
        waitUntil("the login screen", () -> activity.findViewById(R.id.gb_login_close) != null);
        tap(activity, "Close");
        waitUntil("the login screen closed", () -> activity.findViewById(R.id.gb_login_id1_btn) == null);
    }
}
