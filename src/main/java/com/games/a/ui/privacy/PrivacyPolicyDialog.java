/*
 * Gates the game on privacy-policy consent. The constructor reads a boolean from
 * SharedPreferences. If it was stored earlier, the listener is told true at once; otherwise the
 * consent layout is inflated over the activity's content. The layout's buttons either open the
 * privacy or terms page in an outside viewer, or close the overlay and report the choice through
 * listener.message. Only confirmation stores the flag, so after a refusal the next construction
 * shows the dialog again. The overseas flag picks which host the pages come from and whether the
 * logo stays visible.
 */
package com.games.a.ui.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;

public class PrivacyPolicyDialog {

    private Activity activity;
    private boolean overseas;
    private RT20181121SDKListener listener;
    private View policyView;
    /**
     * The same string names both the preferences file and the key inside it; changing it makes
     * earlier acceptances unreadable, so every user would see the dialog again.
     */
    private String PREFS_KEY = "PRIVACE_LOCAL_OK";

    public PrivacyPolicyDialog(final Activity activity, boolean overseas, final RT20181121SDKListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.overseas = overseas;

        if (this.isAccepted()) {
            // With acceptance already stored, no view is created and the listener hears true
            // synchronously, from inside the constructor.
            this.listener.message(true);
        } else {
            this.show();
        }
    }


    /**
     * Hands the URL to whatever activity handles ACTION_VIEW, so the page opens outside the game
     * while the overlay stays in place behind it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * 移除界面上的隐私政策视图
     */
    private void removePolicyView() {
        // Posted to the UI thread because the view hierarchy may only be changed there; the null
        // check inside the runnable turns a repeated removal into a no-op.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (policyView != null) {
                    ((ViewGroup) policyView.getParent()).removeView(policyView);
                    policyView = null;
                }
            }
        });
    }

    /**
     * 同意后保存下来，
     */
    private void saveAcceptance() {
        // commit() writes synchronously, so the flag is on disk before the method returns.
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_KEY, true);
        editor.commit();
    }

    private boolean isAccepted() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_KEY, Activity.MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared app data counts as not accepted.
        return prefs.getBoolean(PREFS_KEY, false);
    }

    /**
     * 显示在界面上
     */
    public void show() {

        if (policyView != null) {
            this.removePolicyView();
        }
        policyView = LayoutInflater.from(activity).inflate(R.layout.gb_privacy_policy, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView places the overlay on top of the existing content, MATCH_PARENT in both
        // directions, so it covers the whole window.
        activity.addContentView(policyView, params);

        // Lookups go through the activity, so each finds the first view with that id anywhere in
        // the window; other content must not reuse these ids.
        TextView serviceText = activity.findViewById(R.id.gb_gamebegin_privacy_text);
        final Button authButton = activity.findViewById(R.id.gb_gamebegin_privacy_no);
        Button confirmButton = activity.findViewById(R.id.gb_gamebegin_privacy_ok);
        final Button policyButton = activity.findViewById(R.id.gb_gamebegin_privacy_policy);
        final Button termsButton = activity.findViewById(R.id.gb_gamebegin_terms_service);

        String policy = activity.getResources().getString(R.string.gb_privacy_name);
        String terms = activity.getResources().getString(R.string.gb_privacy_termsofservice);
        String confirm = activity.getResources().getString(R.string.gb_privacy_ok);
        String cancel = activity.getResources().getString(R.string.gb_privacy_cancel);
        String serviceName = activity.getResources().getString(R.string.gb_privacy_content);
        policyButton.setText(policy);
        termsButton.setText(terms);
        confirmButton.setText(confirm);
        authButton.setText(cancel);
        serviceText.setText(serviceName);

        // INVISIBLE hides the logo but keeps its space in the layout, so the rest of the dialog
        // does not shift.
        if (!this.overseas) {
            View logo = activity.findViewById(R.id.gb_gamebegin_privacy_logo);
            logo.setVisibility(View.INVISIBLE);
        }

        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // Not overseas selects the first host, overseas the second; both serve the same
                // page path.
                if (!overseas)
                    url = "http://portal-one.example/about-sdkGamePrivacy-lang-en.html";
                else
                    url = "http://portal-two.example/about-sdkGamePrivacy-lang-en.html";
                openUrl(url);
            }
        });
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if (!overseas)
                    url = "http://portal-one.example/about-sdkGameService-lang-en.html";
                else
                    url = "http://portal-two.example/about-sdkGameService-lang-en.html";
                openUrl(url);
            }
        });

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusal removes the overlay and reports false without storing anything, so a
                // later construction shows the dialog again.
                removePolicyView();
                if (listener != null) {
                    listener.message(false);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears true before the flag is saved, so a new PrivacyPolicyDialog
                // built inside that callback would not yet find the stored acceptance.
                removePolicyView();
                if (listener != null) {
                    listener.message(true);
                }
                saveAcceptance();
            }
        });
    }

}
