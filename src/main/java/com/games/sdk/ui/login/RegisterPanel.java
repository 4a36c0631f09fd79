/*
 * Shows an account form that either registers a new account or, in bind mode, binds an account to
 * the user already held in AppConfig. show() sets the mode, starts with the policy accepted, and
 * builds the view. The submit button and the keyboard's Done key both go to bindAccount or
 * registerAccount, and each validates first with validateInput, which also requires the policy
 * checkbox. Registration hands the result to the listener and, on success, saves the credentials
 * and closes every panel. Binding replaces and stores the current user, signals the listener with
 * a message, and closes only this panel. A layout listener scrolls the form above the soft
 * keyboard.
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
import com.games.sdk.request.login.GameBeginLogin;
import com.games.sdk.request.login.GameBeginRegister;
import com.games.ui.webview.WebViewController;
import com.games.sdk.util.BasePanel;
import com.games.sdk.util.UserStorage;
import com.games.util.dialog.ToastUtil;
import com.games.util.keyboard.KeyboardUtil;
import com.games.util.loading.LoadingDialog;
import com.games.sdk.util.panel.PanelManager;

import java.util.HashMap;

/**
 * 注册panel
 */
public class RegisterPanel extends BasePanel {

	/**
	 * Set by show(); every lookup, toast and UI-thread post depends on it.
	 */
	private Activity activity;
	private View view;
	/**
	 * The parent the view is given by addContentView; dismiss() removes the view from it.
	 */
	private ViewGroup container;

	private Button submitButton;

	private EditText usernameInput;
	private EditText passwordInput;

	/**
	 * Tapping it flips policyAccepted and shows or hides a separate check-mark view.
	 */
	private ImageButton checkBox;

	/**
	 * Starts true in show(). While it is false, validateInput rejects every submit before looking
	 * at the fields.
	 */
	private boolean policyAccepted;

	/**
	 * Chosen by the caller of show(). It switches the submit target to bindAccount and relabels
	 * the button.
	 */
	private boolean bindMode;
	private RT20181121SDKListener listener;

	/**
	 * Shared by the anonymous layout listener. It grows while the keyboard is up and resets to 0
	 * when the keyboard is hidden.
	 */
	private int scrollOffset = 0;
	private void setupKeyboardScroll(final View scrollView, final View focusView) {
		// The listener is an anonymous instance that is never kept, so dismiss() has no way to
		// remove it.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						Rect rect = new Rect();
						scrollView.getWindowVisibleDisplayFrame(rect);
						int kbShowHeight = scrollView.getRootView()
								.getHeight() - (rect.bottom);

						// Uses the same 150 px test as the login panel: a root height of 1920 with
						// a visible bottom of 1100 leaves an 820 px gap, so the keyboard counts as
						// open.
						if (kbShowHeight > 150) {

							// 计算要选取到的view
							int[] location = new int[2];
							focusView.getLocationInWindow(location);
							int viewMaxY = location[1] + focusView.getHeight();

							// 计算view的高部和键盘顶部的高度差
							int dis = viewMaxY - rect.bottom;
							// Adds the overlap plus a 35 px margin. Example: submit bottom 1200
							// and visible bottom 1100 add 135; a later pass with the button
							// already 135 px higher adds 0.
							scrollOffset += (dis + 35);
						} else {
							scrollOffset = 0;
						}
						scrollView.scrollTo(0, scrollOffset);
					}
				});
	}

	private void bindEditorAction() {
		passwordInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Done on the password field submits in whichever mode the panel is in,
						// just like the submit button.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (bindMode) {
								bindAccount();
							} else {
								// 检查 输入内容
								registerAccount();
							}
						}

						// Returning false leaves the action unconsumed, so the keyboard's default
						// handling still runs.
						return false;
					}
				});
	}

	/**
	 * Sends the typed account and password along with the current user's userName. AppConfig must
	 * already hold a user, or reading userName fails before any request is made.
	 */
	private void bindAccount() {
		// 检查 输入内容
		if (!validateInput())
			return;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", usernameInput.getText().toString());
		params.put("password", passwordInput.getText().toString());
		params.put("userName", AppConfig.getInstance().user.userName);

		GameBeginLogin request = new GameBeginLogin();
		request.login(activity, params, new RT20181121SDKListener() {

			@Override
			public void login(final boolean success, final String message,
					RT20181121SDKUserModel user) {
				super.login(success, message, user);

				// 记录密码
				if (user != null) {
					user.psd = passwordInput.getText().toString();
				}

				// On failure this only hides the loading dialog and shows the message. On success
				// it also saves the typed credentials and removes this panel, leaving other panels
				// open.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismiss();
						if (!success) {
							ToastUtil
									.showToast(activity, message);
							return;
						}

						// 记录一次
						saveCredentials();
						dismiss();

					}
				});
				// Runs on the callback's thread, separately from the UI runnable. On success the
				// returned user replaces AppConfig's user before the listener is told.
				if (success) {
					AppConfig.getInstance().user = user;
					// A failure while storing the user is only printed, so the listener is still
					// notified.
					try {
						UserStorage.saveUser(
								activity, user);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (listener != null) {
						listener.message(true);
					}
				}
			}
		});

		// Shown after the request has started; the UI runnable hides it on both outcomes.
		LoadingDialog.showDelayed(activity, 500L);
	}

	/**
	 * Sends only the username and password. The listener gets the result before the UI runnable
	 * runs, and for failures as well.
	 */
	private void registerAccount() {
		// 检查 输入内容
		if (!validateInput())
			return;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", usernameInput.getText().toString());
		params.put("password", passwordInput.getText().toString());

		GameBeginRegister reg = new GameBeginRegister();

		reg.login(activity, params, new RT20181121SDKListener() {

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
				if (listener != null)
					listener.login(success, message, user,false);

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismiss();
						if (!success) {
							ToastUtil
									.showToast(activity, message);
							return;
						}

						// 记录一次
						saveCredentials();

						// On success this panel is removed and PanelManager closes everything,
						// which ends the login flow.
						dismiss();
						// 关闭全部面板
						PanelManager.getInstance().closeAll();
					}
				});
			}
		});

		LoadingDialog.showDelayed(activity, 500L);
	}

	/**
	 * Uses the same literal keys as LoginPanel's nameKey and psdKey, so the login form is
	 * pre-filled with these values.
	 */
	private void saveCredentials() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("_name", usernameInput.getText().toString());
		params.put("_psd", passwordInput.getText().toString());

		UserStorage.saveValues(activity, params, "_name",
				"_psd");
	}

	/**
	 * The policy check comes first, so with the box unticked the only toast is the policy message.
	 * The field rules match LoginPanel: username 3 to 20 characters, password 6 to 20.
	 */
	private boolean validateInput() {
		// 检查隐私协议是否同意
		String message;
		if (!policyAccepted) {
			message = activity
					.getString(R.string.gb_login_gamebegin_privacy_policy_check_text);
			ToastUtil.showToast(activity, message);
			return false;
		}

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

		if (passwordInput.getText().length() < 6
				|| passwordInput.getText().length() > 20) {
			message = activity.getString(R.string.gb_login_login_wrong_psd);
			ToastUtil.showToast(activity, message);
			return false;
		}

		return true;
	}

	/**
	 * Removes only the view; other panels are left alone.
	 */
	private void dismiss() {
		container.removeView(view);
	}

	protected void initView() {
		view = LayoutInflater.from(activity).inflate(
				R.layout.gb_login_gamebegin_register, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		activity.addContentView(view, params);

		// Captured right after addContentView, so dismiss() removes the view from the same parent
		// it was added to.
		container = (ViewGroup) view.getParent();

		usernameInput = activity
				.findViewById(R.id.gb_register_username);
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
				.findViewById(R.id.gb_register_psd);

		checkBox = activity
				.findViewById(R.id.gb_register_check_box);
		checkBox.setOnClickListener(this);

		ImageButton closeButton = activity
				.findViewById(R.id.gb_register_close);
		// The close button is active only when the float ball is enabled; otherwise it is hidden
		// with GONE.
		if (AppConfig.getInstance().showFloatBall) {
			closeButton.setOnClickListener(this);
		} else {
			closeButton.setVisibility(View.GONE);
		}
		activity.findViewById(R.id.gb_register_back).setOnClickListener(this);
		activity.findViewById(R.id.gb_register_policy_btn).setOnClickListener(
				this);
		// The same submit button is looked up twice: once to attach the click handler and relabel
		// it, once for the scroll target.
		Button button = activity.findViewById(R.id.gb_register_btn);
		button.setOnClickListener(this);
		submitButton = activity.findViewById(R.id.gb_register_btn);

		LinearLayout scrollView = activity
				.findViewById(R.id.gb_login_gamebegin_register);

		// 键盘弹出
		setupKeyboardScroll(scrollView, submitButton);
		bindEditorAction();

		KeyboardUtil.hideKeyboardOnTouch(activity, view);

		// 绑定模式使用
		if (bindMode) {
			button.setText(activity.getString(R.string.gb_gamebegin_user_bind));
		}
	}

	/**
	 * policyAccepted is reset to true here, so each new panel starts with the policy accepted. The
	 * context must be an Activity, or the cast fails.
	 */
	public void show(Context context,
			RT20181121SDKListener listener, boolean bindMode) {
		this.activity = (Activity) context;
		this.listener = listener;
		this.policyAccepted = true;
		this.bindMode = bindMode;
		initView();
	}

	/**
	 * The keyboard is hidden first on every click. Close dismisses this panel and all others, back
	 * dismisses only this one, and ids not listed below do nothing.
	 */
	@Override
	public void onViewClick(View v) {
		KeyboardUtil.hideKeyboard(activity);
		int id = v.getId();
		if (id != R.id.gb_register_close) {
			if (id == R.id.gb_register_back) {
				dismiss();
			} else if (id == R.id.gb_register_btn) {
				if (bindMode) {
					bindAccount();
				} else {
					registerAccount();
				}
			} else if (id == R.id.gb_register_check_box) {
				// Keeps the visible check mark in step with the flag: INVISIBLE keeps its space in
				// the layout when unticked.
				policyAccepted = !policyAccepted;
				activity.findViewById(R.id.gb_register_check_box_yes)
						.setVisibility(
								policyAccepted ? View.VISIBLE : View.INVISIBLE);
			} else if (id == R.id.gb_register_policy_btn) {
				// Opens the privacy policy page in the in-app web view; the form stays as it is.
				WebViewController.getInstance().showUrl(activity,
							"http://privacy.example/about-sdkGamePrivacy-lang-en.html");
			}
		} else {
			dismiss();
			PanelManager.getInstance().closeAll();
		}
	}

}
