/*
 * Drives the SDK's login panel and account state from a lazily created singleton. login records
 * the caller's callback and, once the SDK config is enabled, beginLogin builds loginListener and
 * tries an automatic login with the stored user. If there is no stored user, or that login fails,
 * refreshButtons inflates the panel with one button per configured login type. handleClick sends
 * each button to guest, account-form or third-party login, and their results return to
 * loginListener. That listener stores the user, sets the login flag, loads the menu, shows a
 * banner and relays the result to the caller. bindAccount reuses the same panel in bind mode and
 * routes results through bindListener; nearly every step reads the activity field, which the entry
 * points taking a Context set.
 */
package com.games.sdk.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.RT20181121SDKUserModel;
import com.games.sdk.net.task.MenuLoader;
import com.games.sdk.net.task.UpdateScheduler;
import com.games.sdk.request.login.GuestLogin;
import com.games.sdk.request.login.LoginService;
import com.games.sdk.request.login.Logout;
import com.games.a.c.facebook.FacebookLogin;
import com.games.a.c.google.GoogleLogin;
import com.games.a.c.line.LineLogin;
import com.games.twitter.TwitterLoginManager;
import com.games.sdk.tracker.TrackerManager;
import com.games.sdk.ui.floating.GameStateManager;
import com.games.a.ui.userinfo.UserInfoDialog;
import com.games.ui.webview.TipsWebViewController;
import com.games.ui.webview.WebViewController;
import com.games.sdk.util.BasePanel;
import com.games.sdk.util.UserStorage;
import com.games.util.dialog.DialogUtil;
import com.games.util.dialog.ToastUtil;
import com.games.util.loading.LoadingDialog;
import com.games.util.log.LogUtil;
import com.games.sdk.util.panel.PanelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Registers itself as the click listener of the panel's buttons through setOnClickListener(this),
 * and clicks arrive in the overridden onViewClick.
 */
public class LoginManager extends BasePanel {

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer one from each creating an instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilt by initLoginListener on each beginLogin. Auto-login, guest, account-form login and
     * third-party logins outside bind mode all report here.
     */
    private RT20181121SDKListener loginListener;

    /**
     * Acts only when isQLUser is true. With forceShow false the prompt always appears; with
     * forceShow true it appears only on a one-in-five draw. Confirming the dialog starts
     * bindAccount(null) with no caller listener.
     */
    private void showBindAlert(RT20181121SDKUserModel user, boolean forceShow) {
        if (!user.isQLUser()) {
            return;
        }
        boolean show = true;
        if (forceShow) {
            // nextInt(5) yields 0 to 4 and only 1 keeps show true, so a draw of 3, for example,
            // suppresses the prompt.
            final int random = new Random().nextInt(5);
            if (random != 1) {
                show = false;
            }
        }
        if (show) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String alertText = activity.getString(R.string.gb_gamebegin_user_bind_alert);
                    DialogUtil.showConfirmDialog(activity, "", alertText, activity.getString(R.string.gb_privacy_ok), activity.getString(R.string.gb_privacy_cancel), new RT20181121SDKListener() {
                        @Override
                        public void message(int msg) {
                            super.message(msg);
                            if (msg == Dialog.BUTTON_POSITIVE) {
                                bindAccount(null);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 登录界面的点击事件
     */
    private void handleClick(View v) {
        // Tags are set per button in refreshButtons, and a view without a tag is ignored.
        final String name = (String) v.getTag();
        if (name == null) {
            return;
        }
        LogUtil.warn(TAG, name);
        // In bind mode (bindMode set) third-party logins report to bindListener, so their
        // result closes the panel and goes to the bind caller. Otherwise they go to loginListener.
        // Guest always uses loginListener, but refreshButtons removes Guest in bind mode, so its
        // button never appears then.
        RT20181121SDKListener listener = loginListener;
        if (AppConfig.getInstance().bindMode) {
            listener = bindListener;
        }
        switch (name) {
            case "Close":
                dismissLoginView();
                break;
            case "Guest":
                // loginListener dismisses this loading dialog when the guest result arrives.
                LoadingDialog.show(activity);
                new GuestLogin().login(activity, loginListener);
                break;
            case "GameBegin":
                // In bind mode the account form registers through bindListener; otherwise it
                // logs in through loginListener.
                if (AppConfig.getInstance().bindMode) {
                    new RegisterPanel().show(activity, bindListener, true);
                } else {
                    new LoginPanel().show(activity, loginListener);
                }
                break;
            case "Facebook":
                FacebookLogin.getInstance().login(activity, listener);
                break;
            case "GooglePlay":
                GoogleLogin.getInstance().login(activity, listener);
                break;
            case "Line":
                LineLogin.getInstance().login(activity, listener);
                break;
            case "Twitter":
                TwitterLoginManager.getInstance().login(activity, listener);
                break;
            default:
                LogUtil.warn(TAG, "未知选项" + name);
                break;
        }
    }

    /**
     * loginListener 对象生成之后，调用该方法，再尝试进行自动登录
     */
    private void tryAutoLogin() {
        // 自动登录
        RT20181121SDKUserModel user = UserStorage.loadUser(activity);
        AppConfig.getInstance().user = user;
        // A stored user counts only if its uid is non-empty. Its uid and token go to LoginService,
        // whose result comes back to loginListener, which beginLogin built before this call; with
        // no such user the panel is shown at once.
        if (user != null && user.uid != null && user.uid.length() > 0) {
            AppConfig.getInstance().user = user;
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", user.uid);
            params.put("token", user.token);
            LoginService request = new LoginService();
            request.login(params, loginListener);
            // The loading dialog is requested with a 500 ms delay, and loginListener dismisses it
            // on any result.
            LoadingDialog.showDelayed(activity, 500L);
        } else {
            refreshButtons();
        }
    }

    /**
     * Handles every login result. A failed auto-login falls back to the button panel. A successful
     * auto-login keeps the stored user and may offer binding. A successful manual login closes the
     * panel, saves the user (save errors are only printed) and offers binding to qualifying users.
     * Any success then sets loggedIn, loads the menu, tracks the login and reports it.
     */
    private void initLoginListener() {
        loginListener = new RT20181121SDKListener() {
            @Override
            public void login(boolean success, String message, RT20181121SDKUserModel user, boolean autoLogin) {
                super.login(success, message, user, autoLogin);
                LoadingDialog.dismiss();
                if (autoLogin) {
                    if (!success) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshButtons();
                            }
                        });
                        return;
                    }
                    // On auto-login the user that tryAutoLogin placed in AppConfig is used instead
                    // of the one passed in.
                    user = AppConfig.getInstance().user;
                    showBindAlert(user, true);
                } else {
                    if (success) {
                        dismissLoginView();
                        AppConfig.getInstance().user = user;
                        try {
                            UserStorage.saveUser(activity, user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showBindAlert(user, false);
                    }
                }

                // On success the login flag (AppConfig.loggedIn) is set; on failure it is cleared.
                if (success) {
                    AppConfig.getInstance().loggedIn = true;
                    // The uid is added only when a user is known; otherwise the menu loads with
                    // empty params.
                    final MenuLoader loader = new MenuLoader();
                    HashMap<String, String> params = new HashMap<>();
                    if (user != null) {
                        params.put("uid", user.uid);
                        TrackerManager.getInstance().trackLogin(user.uid);
                    }
                    loader.loadMenu(activity, params);

                    // Runs on the UI thread, so the Handlers created inside showLoginBanner and
                    // openPendingWebPage post their delayed work to the UI thread's looper.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoginBanner();
                            openPendingWebPage();
                        }
                    });

                    // Reads the uid from AppConfig.user, which both success branches above have
                    // already filled.
                    reportGameLogin();

                } else {
                    AppConfig.getInstance().loggedIn = false;
                }
                // The caller's callback is cleared only after a success. After a failure it stays
                // registered and also receives the result of a retry made from the panel.
                if (loginCallback != null) {
                    final RT20181121SDKUserModel finalUser = user;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginCallback.login(success, message, finalUser);
                            if (success) {
                                loginCallback = null;
                            }
                        }
                    });
                }
                // Clearing the flag lets login() run again; until a result reaches this point,
                // repeated login() calls return at once.
                loginInProgress = false;
            }
        };
    }

    /**
     * Starts UpdateScheduler with the current user's uid and the configured gameId after each
     * successful login.
     */
    private void reportGameLogin() {
        UpdateScheduler scheduler = new UpdateScheduler();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppConfig.getInstance().user.uid);
        params.put("gameId", AppConfig.getInstance().gameId);
        scheduler.start(activity, params);
    }

    /**
     * Caller's listener for the bind in progress, set by showLoginWithListener.
     */
    private RT20181121SDKListener messageListener;
    private RT20181121SDKListener bindListener;

    /**
     * Receives a bind result, closes the panel, forwards the result to messageListener if one is
     * set, and leaves bind mode.
     */
    private void initBindListener() {
        bindListener = new RT20181121SDKListener() {
            @Override
            public void message(boolean success) {
                super.message(success);
                dismissLoginView();
                if (messageListener != null) {
                    messageListener.message(success);
                }
                AppConfig.getInstance().bindMode = false;
            }
        };
    }

    ///////////////////////////////////////////////////////////////////////////
    // 整体界面的切换
    ///////////////////////////////////////////////////////////////////////////
    private View loginView;

    /**
     * Registered with PanelManager in refreshButtons and removed in dismissLoginView, so a dismiss
     * raised through PanelManager also removes the login view.
     */
    private PanelManager.PanelDismissListener dismissListener = new PanelManager.PanelDismissListener() {
        @Override
        public void onDismiss() {
            dismissLoginView();
        }
    };

    /**
     * 移除登录/绑定帐号界面
     */
    private void dismissLoginView() {
        // Posted to the UI thread so any listener callback can call it. bindMode is cleared even
        // when no view is attached, so the next panel opens in login mode unless bindAccount sets
        // the flag again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginView != null) {
                    ViewGroup parent = (ViewGroup) loginView.getParent();
                    parent.removeView(loginView);
                    loginView = null;
                    PanelManager.getInstance().removeDismissListener(dismissListener);
                }
                AppConfig.getInstance().bindMode = false;
            }
        });
    }

    private void showLoginView() {
        // Inflated with no root and added over the activity's content. Because the view is
        // attached first, the findViewById calls on the activity below can reach its children.
        loginView = LayoutInflater.from(activity).inflate(R.layout.gb_login_main, null);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(loginView, params);

        ImageButton btn = activity.findViewById(R.id.gb_login_close);
        // Without the float ball, the plain login panel has no close button; in bind mode the
        // close button is always wired.
        if (!AppConfig.getInstance().showFloatBall && !AppConfig.getInstance().bindMode) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setOnClickListener(this);
        }

        // 初始化按钮的点击事件
        activity.findViewById(R.id.gb_login_id1_btn).setOnClickListener(this);
        activity.findViewById(R.id.gb_login_id2_btn).setOnClickListener(this);
        activity.findViewById(R.id.gb_login_id3_btn).setOnClickListener(this);
        activity.findViewById(R.id.gb_login_id4_btn).setOnClickListener(this);

        activity.findViewById(R.id.gb_login_id5_btn).setOnClickListener(this);
        activity.findViewById(R.id.gb_login_id6_btn).setOnClickListener(this);
        activity.findViewById(R.id.gb_login_id7_btn).setOnClickListener(this);

        // 获取所有的按钮
        titleViews = new ArrayList<>();
        buttons = new ArrayList<>();
        // 备注：如果要支持超过7种登录方式，这里需要往 buttons 中再继续添加按钮
        buttons.add(activity.findViewById(R.id.gb_login_id1_btn));
        buttons.add(activity.findViewById(R.id.gb_login_id2_btn));
        buttons.add(activity.findViewById(R.id.gb_login_id3_btn));
        buttons.add(activity.findViewById(R.id.gb_login_id4_btn));
        buttons.add(activity.findViewById(R.id.gb_login_id5_btn));
        buttons.add(activity.findViewById(R.id.gb_login_id6_btn));
        buttons.add(activity.findViewById(R.id.gb_login_id7_btn));

        // Only the first four slots have title views; slots 4 to 6 show an icon only.
        titleViews.add(activity.findViewById(R.id.gb_login_id1_title));
        titleViews.add(activity.findViewById(R.id.gb_login_id2_title));
        titleViews.add(activity.findViewById(R.id.gb_login_id3_title));
        titleViews.add(activity.findViewById(R.id.gb_login_id4_title));

        // The debug and log test controls appear only when either flag is on, and their checkboxes
        // mirror the current flags.
        if (AppConfig.getInstance().logEnabled || AppConfig.getInstance().debug) {
            LinearLayout testUI = activity.findViewById(R.id.gb_sdk_test);
            testUI.setVisibility(View.VISIBLE);
            CheckBox chk = activity.findViewById(R.id.gb_sdk_isdebug);
            chk.setChecked(AppConfig.getInstance().debug);
            CheckBox log = activity.findViewById(R.id.gb_sdk_islog);
            log.setChecked(AppConfig.getInstance().logEnabled);
        }
    }

    /**
     * 根据支持的登录方式，来动态刷新登录按钮（图标+文字）
     */
    private void refreshButtons() {
        // Each call inflates a fresh view through showLoginView before filling it. This is the
        // only path that shows the panel, for both login and bind.
        PanelManager.getInstance().addDismissListener(dismissListener);
        showLoginView();
        // Cloned so that dropping Guest in bind mode leaves the config's own list unchanged.
        ArrayList<String> loginTypes = (ArrayList<String>) AppConfig.getInstance().sdkConfig.loginList.clone();
        if (AppConfig.getInstance().bindMode) {
            TextView loginHint = activity.findViewById(R.id.gb_login_with_text);
            loginHint.setText(activity.getString(R.string.gb_gamebegin_bind_type));
            // 删掉游客帐号
            for (int i = loginTypes.size() - 1; i >= 0; i--) {
                String loginType = loginTypes.get(i);
                if (loginType.equalsIgnoreCase("Guest")) {
                    loginTypes.remove(loginType);
                }
            }
        }

        // Slot i receives the i-th type's icon and tag, and handleClick switches on that tag. A
        // type without a case here keeps viewType -1 and leaves the button as inflated.
        for (int index = 0; index < loginTypes.size(); index++) {
            String loginType = loginTypes.get(index);
            ImageButton btn = buttons.get(index);
            int viewType = -1;
            switch (loginType) {
                case "Guest":
                    viewType = 0;
                    break;
                case "Facebook":
                    viewType = 1;
                    break;
                case "GooglePlay":
                    viewType = 2;
                    break;
                case "GameBegin":
                    viewType = 3;
                    break;
                case "Twitter":
                    viewType = 4;
                    break;
                case "Line":
                    viewType = 5;
                    break;
            }
            switch (viewType) {
                case 0:
                    btn.setImageResource(R.drawable.gb_login_guest);
                    btn.setTag("Guest");
                    break;
                case 1:
                    btn.setImageResource(R.drawable.gb_login_facebook);
                    btn.setTag("Facebook");
                    break;
                case 2:
                    btn.setImageResource(R.drawable.gb_login_googleplay);
                    btn.setTag("GooglePlay");
                    break;
                case 3:
                    btn.setImageResource(R.drawable.gb_login_gamebegin);
                    btn.setTag("GameBegin");
                    break;
                case 4:
                    btn.setImageResource(R.drawable.gb_login_twitter);
                    btn.setTag("Twitter");
                    break;
                case 5:
                    btn.setImageResource(R.drawable.gb_login_line);
                    btn.setTag("Line");
                    break;
            }
            // 刷新完图标，再刷新文字
            if (index < 4) {
                TextView title = titleViews.get(index);
                if (loginType.equalsIgnoreCase("Wechat")) {
                    loginType = activity.getString(R.string.gb_login_wx);
                } else if (loginType.equalsIgnoreCase("Guest")) {
                    loginType = activity.getString(R.string.gb_login_guest);
                } else if (loginType.equalsIgnoreCase("GameBegin")) {
                    // 帐号表单登录：使用配置中的登录文字
                    if (AppConfig.getInstance().sdkConfig.brandMode == 1) {
                        loginType = AppConfig.getInstance().sdkConfig.brandName;
                    }
                }
                title.setText(loginType);
            }
        }

        // Hides the unused slots. Example: loginList Guest, Facebook, GameBegin in bind mode
        // leaves two types. Slots 0 and 1 are filled, slots 2 and 3 hide their parent view, slots
        // 4 to 6 hide the bare button, and since 2 <= 4 the separator line below is hidden as
        // well.
        for (int index = loginTypes.size(); index < 7; index++) {
            ImageButton btn = buttons.get(index);
            if (index < 4) {
                ((View) btn.getParent()).setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.GONE);
            }
        }

        // The separator stays visible only when more than four types remain, so at least one slot
        // past the fourth is in use.
        if (loginTypes.size() <= 4) {
            activity.findViewById(R.id.gb_login_seperate_line).setVisibility(View.GONE);
        }
    }

    /**
     * bannerShowing stops a second banner while one is up. The banner is inflated into the content
     * root, animated, and removed by hideLoginBanner after 3000 ms.
     */
    private void showLoginBanner() {
        if (bannerShowing) {
            return;
        }
        bannerShowing = true;
        String username = AppConfig.getInstance().user.userName;
        ViewGroup parent = activity.findViewById(android.R.id.content);
        LayoutInflater.from(activity).inflate(R.layout.gb_user_logined_banner, parent, true);
        TextView bannerText = activity.findViewById(R.id.gb_login_success_banner_text);
        bannerText.setText(username + " " + activity.getString(R.string.gb_login_success));
        LinearLayout loginedBanner = activity.findViewById(R.id.gb_login_success_banner_linearlayout);
        Animation action = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.gb_login_banner_anim);
        loginedBanner.startAnimation(action);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoginBanner();
            }
        }, 3000);
    }

    /**
     * Resets the flag first, then removes the banner layout if it is still present.
     */
    private void hideLoginBanner() {
        bannerShowing = false;
        View view = activity.findViewById(R.id.gb_login_success_banner_linearlayout);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }

    /**
     * After 1000 ms, opens the bulletin URL only if UserStorage marks it as pending, then clears
     * that mark so the page opens once.
     */
    private void openPendingWebPage() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String url = AppConfig.getInstance().sdkConfig.bulletinUrl;
                if (url != null && UserStorage.hasPendingPage(activity, url)) {
                    TipsWebViewController controller = new TipsWebViewController();
                    controller.show(activity, url);
                    UserStorage.clearPendingPage(activity, url);
                }
            }
        }, 1000);
    }

    /**
     * Last user-info dialog created, kept so that closeOverlay can dismiss it.
     */
    private UserInfoDialog overlay;
    private ArrayList<TextView> titleViews;
    private ArrayList<ImageButton> buttons;

    /**
     * 登录回调
     */
    private RT20181121SDKListener loginCallback;

    /**
     * 是否正在登录中
     */
    private boolean loginInProgress;

    /**
     * 登录成功提示横幅是否正在展示中
     */
    private boolean bannerShowing;

    /**
     * Caller's logout listener, called through the wrapper in logoutCallback.
     */
    public RT20181121SDKListener userLogoutListener;

    /**
     * Default listener for the logout and showUserInfo overloads that take none; it stays null
     * until setUserLogoutListener runs.
     */
    public RT20181121SDKListener logoutCallback;

    /**
     * When true, showUserInfoInView and the overloads that delegate to it do nothing.
     */
    public boolean disabled;

    /**
     * Replaced by each entry point that takes a Context. Casting a Context that is not an Activity
     * throws ClassCastException.
     */
    private Activity activity;

    private static LoginManager instance;

    private static String TAG = "GBLoginManager";

    /**
     * 供外部调用，打开SDK用户中心
     */
    public void showUserCenter(Context context) {
        this.activity = (Activity) context;
        String url = AppConfig.getInstance().findUrl("user");
        WebViewController.getInstance().showUrl(this.activity, url);
    }

    /**
     * 登出帐号，支持所有的登录方式。第三方帐号登录时，退出也会清除该帐号的登录状态
     */
    public void logout(Context context) {
        // Passes logoutCallback, which is null unless setUserLogoutListener has run.
        logout(context, logoutCallback);
    }

    public void logout(Context context, final RT20181121SDKListener listener) {
        // 调用登出接口
        this.activity = (Activity) context;
        // Needs a current user in AppConfig, whose uid and token identify the session to the
        // Logout request.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppConfig.getInstance().user.uid);
        params.put("token", AppConfig.getInstance().user.token);
        Logout request = new Logout();
        request.logout(context, params, listener);
        // Also ends the provider session that matches the user's logintype; other types get no
        // provider call. The local flag and stored user are cleared right after the request is
        // handed to Logout, without waiting for its result.
        String loginType = AppConfig.getInstance().user.logintype;
        if (loginType.equalsIgnoreCase("Facebook")) {
            FacebookLogin.getInstance().logout();
        } else if (loginType.equalsIgnoreCase("GooglePlay")) {
            GoogleLogin.getInstance().logout();
        } else if (loginType.equalsIgnoreCase("Line")) {
            LineLogin.getInstance().logout();
        } else if (loginType.equalsIgnoreCase("Twitter")) {
            TwitterLoginManager.getInstance().logout();
        }
        AppConfig.getInstance().loggedIn = false;
        // 同时清除掉本地保存的文件
        UserStorage.clearUser(activity);
    }

    /**
     * 登录游戏
     *
     * @param showFloatBall 要不要显示浮窗
     * @param listener      登录回调
     */
    public void login(Context context, boolean showFloatBall, RT20181121SDKListener listener) {
        // loginListener clears this flag when a result arrives.
        if (loginInProgress) {
            // 登录请求已经发送了，正在响应中
            return;
        }
        loginInProgress = true;
        this.activity = (Activity) context;
        this.loginCallback = listener;
        AppConfig.getInstance().showFloatBall = showFloatBall;
        // When the SDK config is disabled, only loginPending is recorded and loginInProgress stays
        // true. Further login() calls return early until beginLogin runs and a result comes back.
        if (!AppConfig.getInstance().sdkConfig.enabled) {
            AppConfig.getInstance().loginPending = true;
            return;
        }
        beginLogin();
    }

    /**
     * 开始登录流程
     */
    public void beginLogin() {
        // initLoginListener must run first, because tryAutoLogin hands loginListener to
        // LoginService.
        initLoginListener();
        // 自动登录
        tryAutoLogin();
    }

    /**
     * 关闭整个登录面板
     */
    public void closeOverlay() {
        // overlay is not cleared, so a second call dismisses the same dialog again.
        if (overlay != null) {
            overlay.dismiss();
        }
    }

    /**
     * 显示用户信息面板
     */
    public void showUserInfo(Context context) {
        showUserInfo(context, logoutCallback);
    }

    public void showUserInfoInView(Context context, View view) {
        showUserInfoInView(context, view, logoutCallback);
    }

    /**
     * 在某个view的位置显示用户信息面板
     *
     * @param listener 登出回调
     */
    public void showUserInfoInView(Context context, View view, RT20181121SDKListener listener) {
        if (disabled) {
            return;
        }
        this.activity = (Activity) context;
        // A null view, as passed by showUserInfo, goes straight to UserInfoDialog.
        overlay = new UserInfoDialog(this.activity, view, listener);
    }

    /**
     * 显示用户信息面板
     *
     * @param listener 登出回调
     */
    public void showUserInfo(Context context, RT20181121SDKListener listener) {
        showUserInfoInView(context, null, listener);
    }

    /**
     * 打开反馈界面
     */
    public void showFeedback(Context context) {
        this.activity = (Activity) context;
        String url = AppConfig.getInstance().findUrl("feedback");
        WebViewController.getInstance().showUrl(this.activity, url);
    }

    /**
     * 已登录状态，重新唤起帐号绑定
     */
    public void bindAccount(final RT20181121SDKListener listener) {
        // Must be set before refreshButtons so Guest is removed, the hint text switches to
        // binding, and clicks route to bindListener.
        AppConfig.getInstance().bindMode = true;
        // The wrapper shows a success toast, then relays the result to the optional caller
        // listener.
        showLoginWithListener(new RT20181121SDKListener() {
            @Override
            public void message(boolean success) {
                super.message(success);
                if (success) {
                    showBindSuccessToast();
                }
                if (listener != null) {
                    listener.message(success);
                }
            }
        });
    }

    public void showLoginWithListener(RT20181121SDKListener listener) {
        // Also used by bindListener, which forwards each bind result here.
        messageListener = listener;
        // Recreates bindListener before the buttons are shown, so each bind result goes to
        // the current messageListener.
        initBindListener();
        refreshButtons();
    }

    /**
     * Posted to the UI thread so it can be called from any thread; it uses the activity field set
     * earlier.
     */
    public void showBindSuccessToast() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(activity, activity.getString(R.string.gb_gamebegin_user_bind_success));
            }
        });
    }

    /**
     * 设置退出回调
     */
    public void setUserLogoutListener(RT20181121SDKListener listener) {
        this.userLogoutListener = listener;
        // The wrapper removes the floating game-state view, then reports true to
        // userLogoutListener whatever success the logout request gave.
        logoutCallback = new RT20181121SDKListener() {
            @Override
            public void logout(boolean success) {
                super.logout(success);
                GameStateManager.getInstance().removeFromWindow();
                if (userLogoutListener != null) {
                    userLogoutListener.logout(true);
                }
            }
        };
    }

    /**
     * 显示配置中的网页
     */
    public void showNotice(Context context) {
        this.activity = (Activity) context;
        // Unlike openPendingWebPage, this shows the bulletin URL without checking or clearing its
        // pending mark.
        String url = AppConfig.getInstance().sdkConfig.bulletinUrl;
        TipsWebViewController controller = new TipsWebViewController();
        controller.show(this.activity, url);
    }

    @Override
    public void onViewClick(final View v) {
        // Every registered button, including the close button, is dispatched by tag in
        // handleClick.
        handleClick(v);
    }

    // 唤起帐号绑定，listener 未被使用
    public void startBind(Activity context, RT20181121SDKListener listener) {
        // Only stores the activity; binding then runs through bindAccount with no caller listener.
        this.activity = context;
        bindAccount(null);
    }
}
