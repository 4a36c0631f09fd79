/*
 * Shows the signed-in user's panel over the activity content and routes its button clicks.
 * initViews inflates the layout into android.R.id.content, registers this panel for the clickable
 * views and shows optional rows based on the global AppConfig user and flags. onViewClick
 * dispatches by view id to one of several actions: closing, opening the user-center or feedback
 * pages in WebViewController, logging out, binding an account, or a manager login that stores
 * another user's credentials. dismiss removes the inflated layout by its root id, and the outside
 * listener is told about a logout.
 */
package com.games.a.ui.userinfo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.util.BasePanel;
import com.games.sdk.util.UserStorage;
import com.games.util.dialog.ToastUtil;
import com.games.util.loading.LoadingDialog;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.MenuItem;
import com.games.sdk.model.RT20181121SDKUserModel;
import com.games.sdk.request.login.Logout;
import com.games.sdk.request.login.UnknownLogin;
import com.games.sdk.ui.login.LoginManager;
import com.games.ui.webview.WebViewController;
import com.games.a.c.facebook.FacebookLogin;
import com.games.a.c.google.GoogleLogin;
import com.games.a.c.line.LineLogin;

import java.util.HashMap;

public class UserInfoDialog extends BasePanel {

    private EditText uidInput;
    private Button remindIcon;
    private Activity activity;
    private View contentView;
    /**
     * When null, the logout row is hidden, and the logout handler skips reporting.
     */
    private RT20181121SDKListener listener;

    public UserInfoDialog(Activity activity, View contentView, final RT20181121SDKListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.contentView = contentView;
        initViews();
    }

    private void initViews() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // attachToRoot true appends the layout to the content frame, which lets the later
        // findViewById calls on the activity reach its views.
        LayoutInflater.from(activity).inflate(R.layout.gb_userinfo, content, true);

        // The panel itself is registered for each clickable view; onViewClick tells the clicks
        // apart by view id.
        activity.findViewById(R.id.gb_userinfo_close).setOnClickListener(this);
        activity.findViewById(R.id.gb_userinfo_icon).setOnClickListener(this);
        activity.findViewById(R.id.gb_userinfo_security).setOnClickListener(this);
        activity.findViewById(R.id.gb_userinfo_feedback).setOnClickListener(this);
        activity.findViewById(R.id.gb_userinfo_logout).setOnClickListener(this);
        activity.findViewById(R.id.gb_manager_login_btn).setOnClickListener(this);

        remindIcon = activity.findViewById(R.id.gb_userinfo_remind_icon);
        uidInput = activity.findViewById(R.id.gb_manager_login_edit);
        RelativeLayout managerRow = activity.findViewById(R.id.gb_manager_login);
        // The manager-login row appears only when a user is set and their uid is a test user.
        if(AppConfig.getInstance().user!=null && AppConfig.getInstance().sdkConfig.isTestUser(AppConfig.getInstance().user.uid)) {
            managerRow.setVisibility(View.VISIBLE);
        }

        if (this.listener == null) {
            // Without an outside listener nobody would learn of a logout, so the logout button is
            // removed from the layout.
            activity.findViewById(R.id.gb_userinfo_logout).setVisibility(View.GONE);
        }

        // The bind row is made visible and clickable only when the current user's isQLUser() is
        // true.
        if (AppConfig.getInstance().user.isQLUser()) {
            RelativeLayout bind = activity.findViewById(R.id.gb_user_bind);
            bind.setVisibility(View.VISIBLE);
            bind.setOnClickListener(this);
        }

        // A pending reply shows the reminder dot, which the feedback button later clears.
        if(AppConfig.getInstance().hasNewReply){
            remindIcon.setVisibility(View.VISIBLE);
        }
    }

    private void managerLogin(){
        // An empty field stops here with a toast asking for the uid, and no request is sent.
        if(uidInput.getText().length() == 0){
            ToastUtil.showToast(activity, "请输入用户uid");
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        // userUid is the uid typed by the tester, uid is the current user's own uid.
        param.put("userUid", uidInput.getText().toString());
        param.put("uid",AppConfig.getInstance().user.uid);
        UnknownLogin login = new UnknownLogin();
        LoadingDialog.show(activity);
        login.login(activity, param, new RT20181121SDKListener(){
            @Override
            public void login(boolean success, String message, RT20181121SDKUserModel user) {
                super.login(success, message, user);

                // The result may arrive off the UI thread, so storage, toast and loading dismissal
                // are posted to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(success){
                            try{
                                // A failure to save is only printed; the success toast still
                                // shows.
                                UserStorage.saveUser(activity, user);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            // The panel stays open and the running session is not switched here;
                            // the toast asks the tester to log out or restart.
                            ToastUtil.showToast(activity, "已经获取用户的uid，token信息，请注销或者重启游戏");
                        }
                        // Runs for both success and failure, so the loading dialog never stays up
                        // after a reply.
                        LoadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 隐藏用户界面窗口状态
     */
    public void dismiss() {
        // Clears LoginManager's disabled flag before the view is removed.
        LoginManager.getInstance().disabled = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is looked up by id on each call instead of being kept, so dismissing an
                // already removed panel does nothing.
                View userInfo = activity.findViewById(R.id.gb_userinfo_id);
                if (userInfo != null) {
                    ((ViewGroup) userInfo.getParent()).removeView(userInfo);
                }
            }
        });
    }

    /**
     * 登出
     */
    public void logout(RT20181121SDKListener listener) {

        HashMap<String, String> param = new HashMap<>();
        // uid and token are read here, before UserStorage.clearUser below empties the local data.
        param.put("uid", AppConfig.getInstance().user.uid);
        param.put("token", AppConfig.getInstance().user.token);
        Logout logout = new Logout();
        // The server logout is handed the caller's listener; the provider sign-out and local
        // clearing below run immediately, without waiting for its reply.
        logout.logout(activity, param, listener);


        // Compared ignoring case; any other login type skips provider sign-out.
        String loginType = AppConfig.getInstance().user.logintype;
        if (loginType.equalsIgnoreCase("Facebook")) {//facebook
            FacebookLogin.getInstance().logout();
        } else if (loginType.equalsIgnoreCase("GooglePlay")) {
            GoogleLogin.getInstance().logout();
        } else if (loginType.equalsIgnoreCase("Line")) {//line
            LineLogin.getInstance().logout();
        }

        // From here the SDK treats the player as signed out, and the stored user is gone.
        AppConfig.getInstance().loggedIn = false;
        UserStorage.clearUser(activity); //清空本地玩家数据
    }

    @Override
    public void onViewClick(View v) {
        int i = v.getId();
        if (i == R.id.gb_userinfo_close) {//关闭
            this.dismiss();

        } else if (i == R.id.gb_userinfo_security) {//用户中心（设置）
            String url = AppConfig.getInstance().findUrl("user");
            WebViewController.getInstance().showUrl(activity, url);

        } else if (i == R.id.gb_userinfo_feedback) {//客服
            String url = AppConfig.getInstance().findUrl("feedback");
            WebViewController.getInstance().showUrl(activity, url);
            //有小红点提示时，关闭小红点
            if (AppConfig.getInstance().hasNewReply) {
                // Cleared once, so later clicks skip this block until hasNewReply is set again.
                AppConfig.getInstance().hasNewReply = false;
                remindIcon.setVisibility(View.GONE);

                // Every menu item named feedback, ignoring case, has its url passed to
                // UserStorage.openMenuUrl, so duplicate entries each trigger a call.
                for (MenuItem item : AppConfig.getInstance().menuConfig.items) {
                    if (item.name.compareToIgnoreCase("feedback") == 0) {
                        UserStorage.openMenuUrl(activity, item.url);
                    }
                }
            }

        } else if (i == R.id.gb_userinfo_logout) {//注销
            // The loading indicator is requested with a 500 ms delay and is dismissed in the
            // logout callback below.
            LoadingDialog.showDelayed(activity, 500L);
            logout(new RT20181121SDKListener() {
                @Override
                public void logout(boolean success) {
                    super.logout(success);

                    // On any reply, success or not, the panel closes and the outside listener is
                    // told true.
                    dismiss();
                    LoadingDialog.dismiss();
                    if (listener != null) {
                        listener.logout(true);
                    }

                }
            });

        }else if(i == R.id.gb_manager_login_btn){
            this.managerLogin();
        }else if(i == R.id.gb_user_bind){
            // The panel closes once binding reports, whatever the value of successful.
            LoginManager.getInstance().bindAccount(new RT20181121SDKListener(){

                @Override
                public void message(boolean successful) {
                    super.message(successful);
                    dismiss();
                }
            });
        }
    }

}
