/*
 * Sends signed params with cookie sync to the ApiPaths.googleBind endpoint on a new thread and
 * builds a LoginResult from the JSON reply. A "1" code parses the user from "data" with the
 * "GooglePlay" label and sets success. The listener's three-argument login is called from the
 * worker thread, so callbacks that update views must post to the UI thread themselves.
 */
package com.games.sdk.request.login;

import android.content.Context;

import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.LoginResult;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.util.log.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GooglePlayLogin {

    /**
     * Does not wait for the server; each call spawns its own thread, with no coordination between
     * calls.
     */
    public void login(final Context context, final HashMap<String,String> params, final RT20181121SDKListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String param = HttpUtil.buildSignedQuery(params);
                // Exists before the request so that the listener receives a result on every
                // outcome.
                final LoginResult loginResult = new LoginResult();

                try {
                    String jsonString = HttpUtil.httpPostSyncCookies(ApiPaths.buildUrl(AppConfig.getInstance().debug,
                            ApiPaths.googleBind), param, true, context);
                    JSONObject jsonObject = new JSONObject(jsonString);

                    String code = jsonObject.optString("code");
                    String message= jsonObject.optString("message");
                    // An empty message keeps the LoginResult default.
                    if(message!=null && message.length()>0){
                        loginResult.message = message;
                    }
                    // Any code other than "1" leaves success as LoginResult initialises it.
                    if (code != null && code.equalsIgnoreCase("1") ){
                        final JSONObject data = jsonObject.optJSONObject("data");
                        loginResult.parseUser(data,"GooglePlay");
                        loginResult.success = true;
                    }
                    LogUtil.warn("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions from posting, JSON parsing or parseUser all report false, and a
                    // message captured before the throw still reaches the listener.
                    loginResult.success = false;
                }
                if(listener!=null){
                    // For example, {"code":"0","message":"expired"} gives login(false, "expired",
                    // user).
                    listener.login(loginResult.success, loginResult.message, loginResult.user);
                }
            }
        }).start();
    }
}
