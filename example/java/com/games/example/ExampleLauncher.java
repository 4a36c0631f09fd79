package com.games.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.facebook.login.LoginManager;
import com.games.a.R;
import com.google.android.gms.auth.api.Auth;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Runs the example game on Robolectric, the Android host here, against the stand-in server, and
 * prints what the player would see. -Dexample.taps=Guest,GameBegin,player1=secret1 taps login
 * buttons by their type and fills and sends the account form; the launcher answers the
 * provider sign-in screens the SDK opens, as the device would, with a made-up account.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 0), new File("stubs/data"));
        System.setProperty("sdk.baseUrl", server.baseUrl());
        System.setProperty("sdk.editBaseUrl", server.baseUrl());
        // This device has no Play services advertising id.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        ActivityController<ExampleGame> game = Robolectric.buildActivity(ExampleGame.class).setup();
        runFor(4000);
        show(game.get());
        for (String tap : System.getProperty("example.taps", "").split(",")) {
            if (!tap.isEmpty()) {
                System.out.println("[player] " + tap);
                tap(game.get(), tap);
                runFor(4000);
                show(game.get());
            }
        }
        game.pause().stop().destroy();
        server.stop();
    }

    private static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void tap(Activity game, String tap) {
        if (tap.contains("=")) {
            ((EditText) game.findViewById(R.id.gb_login_username)).setText(tap.substring(0, tap.indexOf('=')));
            ((EditText) game.findViewById(R.id.gb_login_psd)).setText(tap.substring(tap.indexOf('=') + 1));
            game.findViewById(R.id.gb_gamebegin_login_btn).performClick();
            return;
        }
        View button = game.getWindow().getDecorView().findViewWithTag(tap);
        if (button == null) {
            System.out.println("[screen] no " + tap + " button");
            return;
        }
        button.performClick();
        answerSignIn(game);
    }

    /** The device's sign-in screen of the provider the SDK asked for hands back an account. */
    private static void answerSignIn(Activity game) {
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        if (asked == null || asked.intent.getAction() == null) {
            return;
        }
        Intent account = new Intent();
        switch (asked.intent.getAction()) {
            case LoginManager.ACTION_LOGIN:
                account.putExtra(LoginManager.EXTRA_USER_ID, "fb-1001").putExtra(LoginManager.EXTRA_TOKEN, "fb-token");
                break;
            case Auth.ACTION_SIGN_IN:
                account.putExtra(Auth.EXTRA_ID, "g-2002").putExtra(Auth.EXTRA_DISPLAY_NAME, "Gina")
                        .putExtra(Auth.EXTRA_EMAIL, "gina@example.com").putExtra(Auth.EXTRA_ID_TOKEN, "g-token");
                break;
            case LineLoginApi.ACTION_LOGIN:
                account.putExtra(LineLoginApi.EXTRA_USER_ID, "line-3003").putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Lin");
                break;
            case TwitterAuthClient.ACTION_AUTHORIZE:
                account.putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw-token").putExtra(TwitterAuthClient.EXTRA_SECRET, "tw-secret")
                        .putExtra(TwitterAuthClient.EXTRA_USER_ID, 4004L).putExtra(TwitterAuthClient.EXTRA_USER_NAME, "tweety");
                break;
            default:
                return;
        }
        System.out.println("[device] " + asked.intent.getAction() + " answers with an account");
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, account);
    }

    private static void show(Activity game) {
        StringBuilder buttons = new StringBuilder();
        int[] ids = {R.id.gb_login_id1_btn, R.id.gb_login_id2_btn, R.id.gb_login_id3_btn, R.id.gb_login_id4_btn,
                R.id.gb_login_id5_btn, R.id.gb_login_id6_btn, R.id.gb_login_id7_btn};
        for (int id : ids) {
            ImageButton button = game.findViewById(id);
            if (button != null && button.getTag() != null && button.isShown()) {
                buttons.append(' ').append(button.getTag());
            }
        }
        System.out.println("[screen] login buttons:" + (buttons.length() == 0 ? " none" : buttons));
        View banner = game.findViewById(R.id.gb_login_success_banner_text);
        if (banner != null) {
            System.out.println("[screen] banner: " + ((android.widget.TextView) banner).getText());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[screen] dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[screen] toast: " + ShadowToast.getTextOfLatestToast());
        }
        ViewGroup content = game.findViewById(android.R.id.content);
        System.out.println("[screen] layers on the game: " + (content.getChildCount() - 1));
    }
}
