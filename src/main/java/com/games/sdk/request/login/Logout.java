/*
 * Posts signed params to the ApiPaths.signOut endpoint on a background thread, using plain
 * httpPost without the cookie sync the login requests use. The reply is only logged. The
 * listener's logout(true) is posted to the UI thread after every attempt, including failed ones.
 */
package com.games.sdk.request.login;

import android.app.Activity;
import android.content.Context;

import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.util.log.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class Logout {

    /**
     * context must be an Activity, because it is cast to one to reach runOnUiThread after the
     * request.
     */
    public void logout(final Context context, final HashMap<String,String> params, final RT20181121SDKListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String param = HttpUtil.buildSignedQuery(params);
                try {
                    String jsonString = HttpUtil.httpPost(ApiPaths.buildUrl(AppConfig.getInstance().debug,
                            ApiPaths.signOut), param);

                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");

                    // Only code "1" adds a log line; no other code changes what the listener
                    // receives.
                    if (code != null && code.equalsIgnoreCase("1")) {
                        LogUtil.warn("GBHttpLogoutRequest", "Logout success");
                    }
                    LogUtil.warn("jsonString = ", jsonString);
                } catch (Exception e) {
                    // Errors are only printed, and execution falls through to the callback, so
                    // callers cannot tell a failed logout from a successful one.
                    e.printStackTrace();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Always reports true, whatever the server replied or whether it was
                        // reached at all.
                        if (listener != null) {
                            listener.logout(true);
                        }

                    }
                });
            }
        }).start();
    }
}
