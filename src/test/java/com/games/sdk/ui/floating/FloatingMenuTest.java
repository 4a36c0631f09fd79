/*
 * Checks what a guest login sets up around the game: the floating ball and its server-loaded menu
 * items with their badges, the one-time notice page, the user-centre and feedback pages, and the
 * flag for a new customer-service reply. setUp resets SdkHost, keeps the StubServer it returns,
 * starts the game and logs in as a guest. Every expected page URL is built from the server's
 * baseUrl, and its requests list records each call. Menu loading, page display and reply polling
 * run asynchronously, so each step is awaited with waitUntil. The tests read state straight off
 * the FloatingMenu and AppConfig singletons.
 */
package com.games.sdk.ui.floating;

import static com.games.testing.SdkHost.startGame;
import static com.games.testing.SdkHost.tap;
import static com.games.testing.SdkHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.games.a.R;
import com.games.a.RT20181121SDK;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.MenuItem;
import com.games.sdk.net.task.MenuLoader;
import com.games.sdk.net.task.UpdateScheduler;
import com.games.sdk.util.UserStorage;
import com.games.testing.SdkHost;
import com.games.testing.SdkHost.Recorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

/** What a login brings: the floating menu and its badges, the notice page and the user centre. */
@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {
    private RT20181121SDK sdk;
    /**
     * Its requests list grows through a test; tests note its size first and then search only the
     * entries added after that mark.
     */
    private StubServer server;
    private Activity activity;
    private Recorder game;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.reset();
        sdk = RT20181121SDK.getInstance();
        activity = startGame();
        game = SdkHost.guestLogin(activity);
    }

    /**
     * Gives the last URL loaded into the web view with that id, or null when that view is not on
     * screen, so null also means the page is closed.
     */
    private String page(int webViewId) {
        WebView webView = activity.findViewById(webViewId);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    @After
    public void tearDown() {
        SdkHost.settle();
    }

    @Test
    public void theMenuArrivesAndAnOpenedItemsBadgeStaysCleared() {
        FloatingMenu menu = FloatingMenu.getInstance();
        // Two icons, one for each item the server's menu returns.
        waitUntil("the menu icons", () -> menu.itemViews != null && menu.itemViews.size() == 2);
        List<MenuItem> items = AppConfig.getInstance().menuConfig.items;
        assertEquals("user", items.get(0).name);
        assertEquals(server.baseUrl() + "/pages/user.html", items.get(0).url);
        // Both items start unread, and the menu config then reports a badge for the ball.
        assertTrue(items.get(0).showBadge && items.get(1).showBadge);
        assertTrue(AppConfig.getInstance().menuConfig.hasBadge);

        // The ball stays hidden while a web page shows, such as the notice page after login.
        waitUntil("the notice page", () -> page(R.id.gb_tips_webview) != null);
        // Close the notice page first, since the ball is not shown while a page is up.
        activity.findViewById(R.id.btn_tips_webview_close).performClick();
        sdk.RT20181121_floatingButton(10, 100);
        assertEquals(View.VISIBLE, menu.ballView.getVisibility());
        assertEquals("the ball shows its badge", View.VISIBLE, ((BadgeLayout) menu.ballView).badgeView.getVisibility());

        // Tapping an item loads its URL into the main web view and clears that item's badge at
        // once.
        menu.itemViews.get(0).performClick();
        assertEquals(server.baseUrl() + "/pages/user.html", page(R.id.gb_webview));
        assertFalse(items.get(0).showBadge);

        // Empty the list and load the menu again from the server; the first item's cleared badge
        // must outlive this fresh answer, while the unopened second item stays unread.
        items.clear();
        new MenuLoader().loadMenu(activity, new HashMap<String, String>());
        waitUntil("the reloaded menu", () -> items.size() == 2);
        assertFalse("still read", items.get(0).showBadge);
        assertTrue("still unread", items.get(1).showBadge);

        // Hiding is awaited rather than asserted at once, since the ball only turns GONE some time
        // after the call.
        sdk.RT20181121_hideFloatingButton();
        waitUntil("the ball hidden", () -> menu.ballView.getVisibility() == View.GONE);
    }

    /**
     * A down and an up at the same point with no time between; the tests below rely on the ball
     * taking this as a tap.
     */
    private static void tapBall(FloatingMenu menu) {
        menu.ballView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        menu.ballView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void theBallGoesWhereTheGameSaysEachTimeAndATapOpensAndFoldsTheMenu() {
        FloatingMenu menu = FloatingMenu.getInstance();
        waitUntil("the menu icons", () -> menu.itemViews != null && menu.itemViews.size() == 2);
        // The reply flag is awaited before the feedback page is opened, because opening that page
        // clears the flag checked at the end of this block.
        waitUntil("the reply time", () -> AppConfig.getInstance().hasNewReply);
        UserStorage.openMenuUrl(activity, server.baseUrl() + "/pages/feedback.html");
        waitUntil("the notice page", () -> page(R.id.gb_tips_webview) != null);
        activity.findViewById(R.id.btn_tips_webview_close).performClick();
        // Two calls in a row: the second position wins, so y equals dpToPx of 200 and not 100,
        // which shows each call moves the ball.
        sdk.RT20181121_floatingButton(10, 100);
        sdk.RT20181121_floatingButton(10, 200);
        assertEquals(FloatingMenu.dpToPx(activity, 200), menu.layoutParams.y);
        waitUntil("the reply seen", () -> !AppConfig.getInstance().hasNewReply);

        // The first tap unfolds the items at once; the second folds them, and that is awaited
        // because folding finishes later.
        tapBall(menu);
        assertEquals(View.VISIBLE, menu.itemViews.get(0).getVisibility());
        tapBall(menu);
        waitUntil("the menu folded", () -> menu.itemViews.get(0).getVisibility() == View.GONE);
    }

    @Test
    public void aLogoutTakesTheBallAndItsItemsOffTheScreenEvenWhileAPageHidesThem() {
        FloatingMenu menu = FloatingMenu.getInstance();
        waitUntil("the menu icons", () -> menu.itemViews != null && menu.itemViews.size() == 2);
        sdk.RT20181121_floatingButton(10, 100);
        // Both the ball and the first item must be in their windows before the logout, or the
        // detach check below would prove nothing.
        waitUntil("the windows", () -> menu.ballView.isAttachedToWindow() && menu.itemViews.get(0).isAttachedToWindow());
        // Opening the user centre hides the ball as GONE but leaves its window attached.
        sdk.RT20181121_personal(activity);
        assertEquals(View.GONE, menu.ballView.getVisibility());
        // A logout listener is set before the one-argument logout.
        sdk.RT20181121_setLogoutLister(new Recorder());
        sdk.RT20181121_logout(activity);
        // Logout must detach both windows even while the ball is hidden, not merely change their
        // visibility.
        waitUntil("the windows removed", () -> !menu.ballView.isAttachedToWindow() && !menu.itemViews.get(0).isAttachedToWindow());
    }

    @Test
    public void theNoticePageOpensOnceAfterLogin() {
        String notice = server.baseUrl() + "/pages/notice.html";
        waitUntil("the notice page", () -> notice.equals(page(R.id.gb_tips_webview)));
        activity.findViewById(R.id.btn_tips_webview_close).performClick();
        // Closing removes the notice web view from the hierarchy rather than only hiding it.
        assertNull(activity.findViewById(R.id.gb_tips_webview));

        sdk.RT20181121_logout(activity);
        waitUntil("the logout", () -> !sdk.RT20181121_isLogined());
        game.user = null;
        sdk.RT20181121_login(activity, game);
        waitUntil("the login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        tap(activity, "Guest");
        waitUntil("the second login", () -> game.user != null);
        // A fixed pause: the supplier fixes its end time when created and turns true 1500 ms
        // later, which leaves a late notice page time to appear before the check below.
        SdkHost.waitUntil("a second", new java.util.function.BooleanSupplier() {
            final long end = System.currentTimeMillis() + 1500;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > end;
            }
        });
        assertNull("not again", activity.findViewById(R.id.gb_tips_webview));
        // The game's own bulletin call still loads the same notice URL after login stopped showing
        // it.
        sdk.RT20181121_bulletin(activity);
        assertEquals("the game can still open it", notice, page(R.id.gb_tips_webview));
    }

    @Test
    public void userCentreAndFeedbackOpenTheirMenuPages() {
        waitUntil("the menu", () -> AppConfig.getInstance().menuConfig.items.size() == 2);
        sdk.RT20181121_personal(activity);
        assertEquals(server.baseUrl() + "/pages/user.html", page(R.id.gb_webview));
        // Close the user-centre page so the feedback page loads into the main web view.
        activity.findViewById(R.id.btn_webview_close).performClick();
        sdk.RT20181121_feedback(activity);
        assertEquals(server.baseUrl() + "/pages/feedback.html", page(R.id.gb_webview));
    }

    @Test
    public void aNewCustomerServiceReplyIsFlaggedUntilTheFeedbackPageIsOpened() {
        // The reply check after login must flag a reply before the user centre is opened, so its
        // remind icon shows.
        waitUntil("the reply time", () -> AppConfig.getInstance().hasNewReply);
        waitUntil("the menu", () -> AppConfig.getInstance().menuConfig.items.size() == 2);
        sdk.RT20181121_userInfo(activity, new Recorder());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gb_userinfo_remind_icon).getVisibility());

        // Tapping feedback in the user centre loads the feedback page and hides the remind icon at
        // once.
        activity.findViewById(R.id.gb_userinfo_feedback).performClick();
        assertEquals(server.baseUrl() + "/pages/feedback.html", page(R.id.gb_webview));
        assertEquals(View.GONE, activity.findViewById(R.id.gb_userinfo_remind_icon).getVisibility());
        assertEquals("1765000000", UserStorage.getLocalTime(activity));

        // Mark the request count and start the scheduler with the uid; only requests after the
        // mark are searched for the reply-time call. After its answer the flag must stay cleared.
        int asked = server.requests.size();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", game.user.uid);
        new UpdateScheduler().start(activity, params);
        waitUntil("the next fetch", () -> server.requests.subList(asked, server.requests.size()).toString()
                .contains("/sdk/service-customerLastTime.api"));
        waitUntil("its answer", () -> !AppConfig.getInstance().hasNewReply);
    }
}
