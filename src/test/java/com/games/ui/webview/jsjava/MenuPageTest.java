/*
 * Tests the feedback page that RT20181121_feedback opens after a guest login and a menu config
 * with two items. The tests send bridge calls through PayPageTest.call. Each file pick is finished
 * by handing RT20181121_onActivityResult the request code of the picker activity the SDK started.
 * A shadowed load of a javascript: URL shows the asynchronous answer to the page.
 */
package com.games.ui.webview.jsjava;

import static com.games.testing.SdkHost.startGame;
import static com.games.testing.SdkHost.tap;
import static com.games.testing.SdkHost.waitUntil;
import static com.games.ui.webview.jsjava.PayPageTest.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.games.a.R;
import com.games.a.RT20181121SDK;
import com.games.testing.SdkHost;
import com.games.testing.SdkHost.Recorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

/** The SDK's menu pages, which reach RT20181121Float through window.GBFloat, and their uploads. */
@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {
    private RT20181121SDK sdk;
    private StubServer server;
    private Activity activity;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.reset();
        sdk = RT20181121SDK.getInstance();
        activity = startGame();
        Recorder game = SdkHost.guestLogin(activity);
        // Waits until the server's menu config has loaded two items, and only then opens feedback.
        waitUntil("the menu", () -> com.games.sdk.model.AppConfig.getInstance().menuConfig.items.size() == 2);
        sdk.RT20181121_feedback(activity);
        // The same view id the pay page uses. The tests work on this view directly.
        page = activity.findViewById(R.id.gb_webview);
    }

    private File picture() throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        // Arbitrary non-empty content; the upload test compares these exact bytes with what the
        // server hands back.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        return file;
    }

    @After
    public void tearDown() {
        // Keeps SDK threads and posted UI work from spilling into the next test.
        SdkHost.settle();
    }

    @Test
    public void anImagePickedForUploadReachesTheServerAndThePageHearsWhere() throws Exception {
        // With storage already granted, no permission request is made and the picker starts at
        // once.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The Uri becomes the callback id "f0". A code of 200 only says the bridge accepted the
        // call; the upload's result comes later through __cb.
        assertEquals(200, call(page, "uploadImage", "my question", Uri.parse("f0")).getInt("code"));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File picture = picture();
        sdk.RT20181121_onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The answer arrives as a javascript: URL calling __cb with the same id "f0" and status
        // "200".
        waitUntil("the page's callback", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.GBFloat.__cb('f0',[\"200\""));
        // Strips the backslashes that escape quotes inside the JavaScript string, so the plain
        // substring searches below match.
        String answer = shadowOf(page).getLastLoadedUrl().replace("\\", "");
        String url = answer.substring(answer.indexOf("'url':'") + 7, answer.indexOf("'", answer.indexOf("'url':'") + 7));
        assertTrue(answer, answer.contains("'info':'my question'"));
        // Downloads the stored file from the stub server to compare it with the picked bytes.
        try (InputStream uploaded = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), uploaded.readAllBytes());
        }
    }

    @Test
    public void anUploadWaitingForTheStoragePermissionOpensThePickerOnceGrantedAndNotWhenRefused() throws Exception {
        call(page, "uploadImage", "my question", Uri.parse("f0"));
        // Request code 2 is the storage permission this upload asks for. After a refusal, no
        // picker is started.
        SdkHost.answerPermissionRequest(activity, 2, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A new callback id, so the second call's answers cannot be confused with the first's.
        call(page, "uploadImage", "my question", Uri.parse("f1"));
        SdkHost.answerPermissionRequest(activity, 2, true);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aFileInputOfThePageGetsThePickedFile() throws Exception {
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> input = value -> chosen[0] = value;
        // true tells the page that the input callback will be called. The file chooser params are
        // passed as null.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, input, null));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());

        Uri picture = Uri.fromFile(picture());
        sdk.RT20181121_onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
        // The picked Uri reaches the page's file input as a one-element array.
        assertArrayEquals(new Uri[]{picture}, chosen[0]);
    }

    @Test
    public void afterLogoutThePageClosesAndTheGameHears() throws Exception {
        Recorder logout = new Recorder();
        sdk.RT20181121_setLogoutLister(logout);
        // afterLogout ends the login at once. The game's logout listener and the page's removal
        // are checked after that.
        call(page, "afterLogout");
        assertFalse(sdk.RT20181121_isLogined());
        waitUntil("the game's logout", () -> logout.has("logout true"));
        // The WebView is gone from the activity once the page closes.
        assertEquals(null, activity.findViewById(R.id.gb_webview));
    }
}
