/*
 * Shows an email form that requests a password reset message from the server. show() stores the
 * activity and builds the view. The next button validates the address with EmailValidator and then
 * calls sendResetEmail. The server's message, whatever it says, is shown as a toast after the
 * loading dialog is hidden on the UI thread. The panel stays open afterwards. A layout listener
 * scrolls the form so the next button stays above the soft keyboard.
 */
package com.games.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.request.login.MessageRequest;
import com.games.sdk.util.BasePanel;
import com.games.sdk.util.EmailValidator;
import com.games.util.dialog.ToastUtil;
import com.games.util.keyboard.KeyboardUtil;
import com.games.util.loading.LoadingDialog;
import com.games.sdk.util.panel.PanelManager;

import java.util.HashMap;

/**
 * 找回密码panel
 */
public class RetrievePasswordPanel extends BasePanel {

	/**
	 * Set by show(); every lookup, toast and UI-thread post uses it.
	 */
	private Activity activity;
	private View view;
	/**
	 * The parent the view gets from addContentView; dismiss() removes the view from it.
	 */
	private ViewGroup container;
	private EditText emailInput;
	private Button submitButton;

	/**
	 * Accumulated vertical scroll for the form; it resets to 0 once the keyboard gap is 150 px or
	 * less.
	 */
	private int scrollOffset = 0;
	private void setupKeyboardScroll(final View scrollView, final View focusView) {

		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						Rect rect = new Rect();
						scrollView.getWindowVisibleDisplayFrame(rect);
						int kbShowHeight = scrollView.getRootView()
								.getHeight() - (rect.bottom);

						// The same open-keyboard test as the other panels: a gap of more than 150
						// px between the root view's height and the visible bottom.
						if (kbShowHeight > 150) {

							// 计算要选取到的view
							int[] location = new int[2];
							focusView.getLocationInWindow(location);
							int viewMaxY = location[1] + focusView.getHeight();

							// 计算view的高部和键盘顶部的高度差
							int dis = viewMaxY - rect.bottom;
							// Uses a 95 px margin instead of 35. Example: button bottom 1200 and
							// visible bottom 1100 add 195; a later pass with the button 195 px
							// higher adds 0, leaving it 95 px above the keyboard.
							scrollOffset += (dis + 95);
						} else {
							scrollOffset = 0;
						}
						scrollView.scrollTo(0, scrollOffset);
					}
				});
	}

	/**
	 * Assumes validateEmail has already passed. The callback may arrive off the UI thread, so the
	 * dialog and toast work is posted to the UI thread.
	 */
	private void sendResetEmail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", emailInput.getText().toString());
		MessageRequest messageRequest = new MessageRequest();
		messageRequest.fetchMessage(activity, params,
				new RT20181121SDKListener() {
					@Override
					public void message(final String message) {
						super.message(message);
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.dismiss();
								// Every reply is shown the same way, as a short toast, with no
								// separate success or failure handling here.
								Toast.makeText(activity, message,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				});

		// Shown after the request has started; the callback hides it.
		LoadingDialog.showDelayed(activity, 500L);
	}

	private void dismiss() {
		container.removeView(view);
	}

	/**
	 * Empty input and addresses that EmailValidator rejects get the same message. The empty test
	 * comes first, so EmailValidator never sees an empty string.
	 */
	private boolean validateEmail() {
		String message;
		if (emailInput.getText() == null || emailInput.getText().length() == 0
				|| !EmailValidator.isValid(emailInput.getText().toString())) {
			message = activity
					.getString(R.string.gb_login_retrieve_input_cerrect_email);
			ToastUtil.showToast(activity, message);
			return false;
		}
		return true;
	}

	protected void initView() {
		view = LayoutInflater.from(activity).inflate(
				R.layout.gb_login_gamebegin_retrieve, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		activity.addContentView(view, params);
		container = (ViewGroup) view.getParent();
		emailInput = activity
				.findViewById(R.id.gb_login_retrieve_edit);
		ImageButton imageButton = activity
				.findViewById(R.id.gb_login_retrieve_close);
		// The close button is active only when the float ball is enabled; otherwise it is removed
		// with GONE.
		if (AppConfig.getInstance().showFloatBall) {
			imageButton.setOnClickListener(this);
		} else {
			imageButton.setVisibility(View.GONE);
		}

		activity.findViewById(R.id.gb_login_retrieve_back).setOnClickListener(
				this);
		activity.findViewById(R.id.gb_login_retrieve_next_btn)
				.setOnClickListener(this);
		submitButton = activity
				.findViewById(R.id.gb_login_retrieve_next_btn);

		// The form's root layout is the view that gets scrolled; the next button is the view kept
		// above the keyboard.
		LinearLayout scrollView = activity
				.findViewById(R.id.gb_login_gamebegin_retrieve);
		// 键盘弹出
		setupKeyboardScroll(scrollView, submitButton);

		KeyboardUtil.hideKeyboardOnTouch(activity, view);
	}

	/**
	 * The context must be an Activity, or the cast fails. The listener is not stored, since the
	 * reset result is only shown as a toast.
	 */
	public void show(Context context,
			RT20181121SDKListener listener) {
		this.activity = (Activity) context;
		initView();
	}

	/**
	 * The keyboard is hidden first on every click. Close dismisses this panel and all others, back
	 * dismisses only this one, and next submits only when the email passes validation.
	 */
	@Override
	public void onViewClick(View v) {
		KeyboardUtil.hideKeyboard(activity);
		int id = v.getId();
		if (id != R.id.gb_login_retrieve_close) {
			if (id == R.id.gb_login_retrieve_back) {
				dismiss();
			} else if (id == R.id.gb_login_retrieve_next_btn) {
				if (validateEmail()) {
					sendResetEmail();
				}
			}
		} else {
			dismiss();
			PanelManager.getInstance().closeAll();
		}
	}
}
