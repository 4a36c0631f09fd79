/*
 * Asks the updates endpoint for the latest version, using an empty signed query on a background
 * thread. When the server version is newer than AppConfig versionName, it shows an update dialog
 * on the UI thread, and the "force" value picks the dialog type. The activity and downloadUrl
 * fields are written during checkUpdate and read later by the dialog listener. A message of -1 on
 * that listener opens downloadUrl with an ACTION_VIEW intent, so checkUpdate must have found an
 * update before that path can open anything.
 */
package com.games.sdk.net.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.sdk.util.NumberUtil;
import com.games.util.dialog.DialogUtil;
import com.games.util.log.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateChecker {
    /**
     * Replaced on each checkUpdate call; openDownloadPage uses whichever activity was stored last.
     */
    private Activity activity;

    /**
     * Assigned only when a newer version is found, before the dialog is shown, so the listener
     * reads the URL that matches the dialog.
     */
    private String downloadUrl;

    /**
     * Shared by both dialog kinds. Every message is logged after the superclass handling, and only
     * -1 goes on to open the download page.
     */
    private RT20181121SDKListener updateListener = new RT20181121SDKListener() {
        @Override
        public void message(int message) {
            super.message(message);
            LogUtil.warn("GBHttpUpdateRequest", message + "");
            if (message == -1) {
                openDownloadPage();
            }
        }
    };

    private void openDownloadPage() {
        if (activity == null) {
            return;
        }
        // startActivity is posted to the UI thread. ACTION_VIEW with the parsed URI lets the
        // system choose which app handles the link.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadUrl));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9; a missing part
     * counts as 0.
     */
    private static boolean isNewer(String version, String current) {
        // The dot is escaped because split takes a regex, where a bare "." matches every
        // character.
        String[] parts = version.split("\\."), currentParts = current.split("\\.");
        // The loop runs to the longer of the two lengths so that trailing parts are compared as
        // well.
        for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
            int part = i < parts.length ? NumberUtil.parseInt(parts[i], 0) : 0;
            int currentPart = i < currentParts.length ? NumberUtil.parseInt(currentParts[i], 0) : 0;
            // The first differing part decides: "2.0.1" against "2.0" reaches i = 2 with 1 against
            // 0 and returns true.
            if (part != currentPart) {
                return part > currentPart;
            }
        }
        // Reached only when every part matches, as with "1.2" against "1.2.0", so equal versions
        // never prompt.
        return false;
    }

    public void checkUpdate(Activity activity) {

        // Stored before the thread starts so that both the UI runnable and the listener can reach
        // the activity.
        this.activity = activity;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // No caller parameters are sent, but the empty map still goes through
                // buildSignedQuery.
                HashMap<String, String> params = new HashMap<String, String>();
                String param = HttpUtil.buildSignedQuery(params);

                try {
                    String jsonString = HttpUtil.httpGet(ApiPaths.buildUrl(AppConfig.getInstance().debug,
                            ApiPaths.serviceUpdates), param);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");
                    final JSONObject data = jsonObject.optJSONObject("data");
                    if (code != null && code.equalsIgnoreCase("1")){

                        // A code other than "1", or a missing data object, skips the dialog; the
                        // reply is still logged below.
                        if(null!=data){
                            String version = data.optString("version");
                            //Only prompt when the server has a newer version.
                            if(isNewer(version, AppConfig.getInstance().versionName)){

                                // Written on the worker thread before the UI runnable is posted,
                                // which orders it ahead of any listener call.
                                downloadUrl = data.optString("download");
                                final String force= data.optString("force");
                                // Every dialog string comes from the server's "text" object, so
                                // what the dialog shows is whatever the server sends.
                                final JSONObject text = data.optJSONObject("text");
                                final String hint = text.optString("hint");
                                final String downloadLabel = text.optString("download");
                                final String okLabel = text.optString("ok");
                                final String laterLabel = text.optString("later");

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A force of "1" shows a two-choice alert, and "2" shows a
                                        // single-button dialog with true passed as its fifth
                                        // argument. Any other value shows nothing, even when the
                                        // version is newer.
                                        if(force!=null && force.equals("1")){
                                            DialogUtil.showAlert(activity, hint,downloadLabel,okLabel, laterLabel,
                                                    updateListener);
                                        }else if(force!=null && force.equals("2")) {
                                            DialogUtil.showSingleButtonDialog(activity, hint,downloadLabel,okLabel, true,
                                                    updateListener);

                                        }
                                    }
                                });
                            }

                        }
                    }
                    // Logged for every parsed reply, whether or not a dialog was shown.
                    LogUtil.warn("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
