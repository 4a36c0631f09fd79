/*
 * Exchanges login parameters for a result on a new background thread and reports it to the
 * listener from that same thread.
 */
package com.games.sdk.request.login;

import com.games.a.RT20181121SDKListener;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.LoginResult;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.util.log.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginService {

    public void login(final HashMap<String, String> params, final RT20181121SDKListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The parameters are signed before the request, and the debug flag selects the
                // base URL of the token endpoint.
                String paramStr = HttpUtil.buildSignedQuery(params);
                LoginResult loginResult = new LoginResult();
                try {
                    String url = ApiPaths.buildUrl(AppConfig.getInstance().debug, ApiPaths.signToken);
                    String jsonString = HttpUtil.httpPost(url, paramStr);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");

                    // A missing or empty message leaves the LoginResult message untouched.
                    if (message != null && message.length() > 0) {
                        loginResult.message = message;
                    }
                    // Only a code of "1", in any letter case, marks success; any other code, or
                    // none, leaves success as LoginResult starts.
                    if (null != code && code.equalsIgnoreCase("1")) {
                        loginResult.success = true;
                    }
                    LogUtil.warn("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                    loginResult.success = false;
                }
                if (listener != null) {
                    // user is never assigned here, so it carries whatever LoginResult starts with;
                    // the listener runs on the worker thread.
                    listener.login(loginResult.success, loginResult.message, loginResult.user, true);
                }
            }
        }).start();
    }

}
