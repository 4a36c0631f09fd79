/*
 * Posts signed params with cookie sync to the ApiPaths.forgetSendEmail endpoint on a background
 * thread. The reply's "message" string is passed to listener.message on that thread. The code
 * field is never read, and any exception passes the literal "error" instead.
 */
package com.games.sdk.request.login;

import android.content.Context;

import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.util.log.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageRequest {

    /**
     * Returns at once; the network call and the callback both happen on a newly started thread.
     */
    public void fetchMessage(final Context context, final HashMap<String,String> params, final RT20181121SDKListener listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String param = HttpUtil.buildSignedQuery(params);

                String message;

                try {
                    String jsonString = HttpUtil.httpPostSyncCookies(ApiPaths.buildUrl(AppConfig.getInstance().debug,
                            ApiPaths.forgetSendEmail), param, true, context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // optString returns an empty string when "message" is absent, so the listener
                    // can receive "" on a reply that parsed.
                    message = jsonObject.optString("message");

                    LogUtil.warn("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A network or JSON failure is reported as the fixed text "error", which the
                    // listener cannot tell apart from a server message that reads "error".
                    message = "error";
                }
                if (listener != null) {
                    listener.message(message);
                }
            }
        }).start();
    }
}
