/*
 * Shows a username and password login form on top of the host activity's content and sends the
 * entered credentials to the server. show() keeps the activity and listener, then builds the view.
 * The login button and the keyboard's Done key both run validateInput and then doLogin. The
 * request callback passes the result to the caller's listener, then on the UI thread hides the
 * loading dialog and either toasts the error, or saves the credentials and closes this panel and
 * every panel PanelManager tracks. A global layout listener scrolls the form so the login button
 * stays above the soft keyboard.
 */
package com.games.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.RT20181121SDKUserModel;
import com.games.sdk.request.login.GameBeginBind;
import com.games.sdk.util.BasePanel;
import com.games.sdk.util.UserStorage;
import com.games.util.dialog.ToastUtil;
import com.games.util.keyboard.KeyboardUtil;
import com.games.util.loading.LoadingDialog;
import com.games.sdk.util.panel.PanelManager;

import java.util.HashMap;

/**
 * 登录panel
 */
public class LoginPanel extends BasePanel implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Set by show() before initView(). Every view lookup, toast and UI-thread post goes through
	 * it, so nothing here works before show().
	 */
	private Activity activity;

	private EditText usernameInput;
	private EditText passwordInput;
	private Button loginButton;
	private Button retrieveButton;
	private Button registerButton;
	/**
	 * Storage keys for the remembered username and password. RegisterPanel writes the same two
	 * literal keys, so an account saved there is restored here.
	 */
	private String nameKey = "_name";
	private String psdKey = "_psd";

	private View gameBeginView;
	private ViewGroup container;
	private RT20181121SDKListener listener;

	/**
	 * The view whose bottom edge must stay above the keyboard; initView passes the login button.
	 */
	private View focusView;

	/**
	 * The panel's root view. It is scrolled, and it also owns the layout listener that
	 * removeLayoutListener unregisters.
	 */
	private View scrollView;


	/**
	 * Registered with PanelManager only while a retrieve or register panel is opened from here.
	 * When PanelManager calls it, this panel removes itself as well.
	 */
	PanelManager.PanelDismissListener dismissListener = new PanelManager.PanelDismissListener() {

		@Override
		public void onDismiss() {
			dismiss();
		}
	};
	/**
	 * Vertical scroll applied to scrollView. It grows on each layout pass while the keyboard is up
	 * and resets to 0 when the keyboard goes away.
	 */
	private int scrollOffset = 0;


	/**
	 * Keeps both views in fields because onGlobalLayout and removeLayoutListener need them later.
	 * This panel itself is the listener, so dismiss() can unregister the same instance.
	 */
	private void setupKeyboardScroll(final View scrollView, final View focusView) {
		this.scrollView = scrollView;
		this.focusView = focusView;

		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	private void bindEditorAction() {
		passwordInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the Done action triggers a login; other editor actions are ignored.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							tryLogin();
						}

						// Returning false leaves the event unconsumed, so the keyboard's default
						// handling for the action still runs.
						return false;
					}
				});
	}

	private void tryLogin() {
		// 检查 输入内容
		if (!validateInput())
			return;

		// 开始登陆
		doLogin();
	}

	/**
	 * Reads the fields directly and assumes validateInput already passed. The callback may arrive
	 * off the UI thread, so all view and dialog work is posted to the UI thread.
	 */
	private void doLogin() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", usernameInput.getText().toString());
		params.put("password", passwordInput.getText().toString());
		params.put("remember", "1");

		GameBeginBind request = new GameBeginBind();
		request.login(activity, params, new RT20181121SDKListener() {

			@Override
			public void login(final boolean success, final String message,
					RT20181121SDKUserModel user) {
				super.login(success, message, user);

				// 记录密码
				if (user != null) {
					// Puts the typed password on the returned user model before the listener sees
					// it.
					user.psd = passwordInput.getText().toString();
				}
				// The listener is told the result on the callback's own thread, before the UI
				// runnable runs, and for failures too.
				if (listener != null)
					listener.login(success, message, user,false);

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismiss();
						// On failure the server message is shown and the panel stays open for
						// another try.
						if (!success) {
							ToastUtil.showToast(
									activity, message);
							return;
						}

						// 记录一次
						saveCredentials();
						dismiss();
						// 关闭全部面板
						PanelManager.getInstance().closeAll();
					}
				});
			}
		});

		// Shown after the request has started; both callback outcomes dismiss it on the UI thread.
		LoadingDialog.showDelayed(activity, 500L);
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast appears. Example:
	 * username "ab" passes the empty check, fails the 3 to 20 length check, and the password is
	 * never looked at.
	 */
	private boolean validateInput() {
		// 判断字段
		String message;

		if (usernameInput.getText() == null
				|| usernameInput.getText().length() == 0) {
			message = activity.getString(R.string.gb_login_name_no_empty);
			ToastUtil.showToast(activity, message);
			return false;
		}
		if (usernameInput.getText().length() < 3
				|| usernameInput.getText().length() > 20) {
			message = activity.getString(R.string.gb_login_name_wrong_length);
			ToastUtil.showToast(activity, message);
			return false;
		}
		if (passwordInput.getText() == null
				|| passwordInput.getText().length() == 0) {
			message = activity.getString(R.string.gb_login_psd_no_empty);
			ToastUtil.showToast(activity, message);
			return false;
		}
		// Passwords must be 6 to 20 characters; a 5-character password gets the wrong-password
		// message.
		if (passwordInput.getText().length() < 6
				|| passwordInput.getText().length() > 20) {
			message = activity.getString(R.string.gb_login_login_wrong_psd);
			ToastUtil.showToast(activity, message);
			return false;
		}

		return true;
	}

	/**
	 * Unregistering first stops PanelManager from calling back into a panel that is already gone.
	 */
	private void dismiss() {
		PanelManager.getInstance().removeDismissListener(dismissListener);

		// Both fields are set only after initView, so calling this before show() does nothing
		// beyond unregistering.
		if (container != null && gameBeginView != null) {
			removeLayoutListener();
			container.removeView(gameBeginView);
		}
	}

	/**
	 * Saves the current field contents under nameKey and psdKey; restoreCredentials reads them
	 * back the next time the panel opens.
	 */
	private void saveCredentials() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(nameKey, usernameInput.getText().toString());
		params.put(psdKey, passwordInput.getText().toString());

		UserStorage.saveValues(activity, params,
				nameKey, psdKey);
	}

	private void restoreCredentials() {
		HashMap<String, String> credentials = UserStorage.loadValues(
				activity, nameKey, psdKey);

		usernameInput.setText(credentials.get(nameKey));
		passwordInput.setText(credentials.get(psdKey));
	}

	/**
	 * Removes this panel as a layout listener, so onGlobalLayout no longer runs once the view is
	 * detached.
	 */
	private void removeLayoutListener() {
		scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	protected void initView() {
		// Inflated with no parent and then added to the activity's content. The parent it gets is
		// captured as container so dismiss() can remove the view again.
		gameBeginView = LayoutInflater.from(activity)
				.inflate(R.layout.gb_login_gamebegin, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		activity.addContentView(gameBeginView, params);
		container = (ViewGroup) gameBeginView.getParent();

		// Lookups use activity.findViewById, which works because the inflated view is already part
		// of the activity's content.
		usernameInput = activity
				.findViewById(R.id.gb_login_username);
		// In brand mode 1, a fixed word in the username hint is replaced with the configured brand
		// name.
		if (AppConfig.getInstance().sdkConfig.brandMode == 1) {
			String s = activity
					.getString(R.string.gb_login_hint_login_name);
			String m = s.replace("GameBegin",
					AppConfig.getInstance().sdkConfig.brandName);
			usernameInput.setHint(m);
		}
		passwordInput = activity
				.findViewById(R.id.gb_login_psd);

		loginButton = activity
				.findViewById(R.id.gb_gamebegin_login_btn);
		retrieveButton = activity
				.findViewById(R.id.gb_gamebegin_retrieve_psd_btn);
		registerButton = activity
				.findViewById(R.id.gb_gamebegin_register_btn);

		ImageButton closeButton = activity
				.findViewById(R.id.gb_gamebegin_close);
		// The close button is wired only when the float ball is enabled; otherwise it is removed
		// from the layout with GONE.
		if (AppConfig.getInstance().showFloatBall) {
			closeButton.setOnClickListener(this);
		} else {
			closeButton.setVisibility(View.GONE);
		}
		View backButton = activity.findViewById(R.id.gb_gamebegin_back);

		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		retrieveButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		// 键盘弹出
		setupKeyboardScroll(gameBeginView, loginButton);

		// 读入保存的用户名和密码
		restoreCredentials();

		// Bound after the saved credentials are filled in, so restoring text cannot trigger the
		// Done action.
		bindEditorAction();

		KeyboardUtil.hideKeyboardOnTouch(activity, gameBeginView);
	}

	/**
	 * The context must be an Activity, or the cast fails. Each call inflates and adds a new view.
	 */
	public void show(Context context,
			RT20181121SDKListener listener) {
		this.activity = (Activity) context;
		this.listener = listener;
		initView();
	}

	/**
	 * The keyboard is hidden first on every click. Close dismisses this panel and all others, back
	 * dismisses only this panel, and login runs tryLogin.
	 */
	@Override
	public void onViewClick(View v) {
		KeyboardUtil.hideKeyboard(activity);
		int id = v.getId();
		if (id != R.id.gb_gamebegin_close) {
			if (id != R.id.gb_gamebegin_back) {
				if (id != R.id.gb_gamebegin_login_btn) {
					if (id == R.id.gb_gamebegin_retrieve_psd_btn) {
						// The new panel is added on top of this one, which stays in place
						// underneath.
						RetrievePasswordPanel panel = new RetrievePasswordPanel();
						panel.show(activity, listener);
					} else if (id == R.id.gb_gamebegin_register_btn) {
						RegisterPanel gbRegisterPanel = new RegisterPanel();
						gbRegisterPanel.show(activity, listener, false);
					} else
						return;

					// Reached only for retrieve and register, so closing the panels opened from
					// there can also close this login panel.
					PanelManager.getInstance().addDismissListener(dismissListener);
					return;
				}

				tryLogin();
				return;
			}
			dismiss();
			return;
		}
		dismiss();
		PanelManager.getInstance().closeAll();
	}

	/**
	 * Treats a gap of more than 150 px between the root view's height and the visible frame's
	 * bottom as an open keyboard. Example: root 1920 and visible bottom 1100 give 820, so the
	 * keyboard counts as shown.
	 */
	@Override
	public void onGlobalLayout() {

		Rect rect = new Rect();
		scrollView.getWindowVisibleDisplayFrame(rect);
		int kbShowHeight = scrollView.getRootView().getHeight()
				- (rect.bottom);

		if (kbShowHeight > 150) {

			// 计算要选取到的view
			int[] location = new int[2];
			focusView.getLocationInWindow(location);
			int viewMaxY = location[1] + focusView.getHeight();

			// 计算view的高部和键盘顶部的高度差
			int dis = viewMaxY - rect.bottom;
			scrollOffset += (dis + 35);
		} else {
			// A gap of 150 px or less counts as keyboard hidden, and the form scrolls back to the
			// top.
			scrollOffset = 0;
		}
		scrollView.scrollTo(0, scrollOffset);
	}
}
