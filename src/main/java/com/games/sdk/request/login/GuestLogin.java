/*
 * Starts a guest session with a signed POST and cookie sync to the ApiPaths.guestLogin endpoint on
 * a background thread, sending no caller parameters. The JSON reply fills a LoginResult, and on
 * code "1" the user is parsed with the "Guest" label. Unlike the other login requests, it reports
 * through the four-argument login overload, with false as the last argument. That call runs on the
 * worker thread.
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

public class GuestLogin {

    /**
     * Takes no params map; it returns at once, and each call starts its own thread.
     */
    public void login(final Context context, final RT20181121SDKListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh empty map is signed, so the request carries only whatever
                // buildSignedQuery adds itself.
                HashMap<String, String> params = new HashMap<String, String>();
                String param = HttpUtil.buildSignedQuery(params);
                // Created before the try so the listener always receives a result.
                final LoginResult loginResult = new LoginResult();

                try {
                    String jsonString = HttpUtil.httpPostSyncCookies(ApiPaths.buildUrl(AppConfig.getInstance().debug,
                            ApiPaths.guestLogin), param, true, context);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.optString("code");
                    String message= jsonObject.optString("message");
                    // An empty message keeps the LoginResult default.
                    if(message!=null && message.length()>0){
                        loginResult.message = message;
                    }

                    // Any code other than "1" leaves success as LoginResult initialises it. data
                    // may be null.
                    if (code != null && code.equalsIgnoreCase("1") ){
                        final JSONObject data = jsonObject.optJSONObject("data");
                        loginResult.parseUser(data, "Guest");

                        loginResult.success = true;
                    }
                    LogUtil.warn("jsonString = ", jsonString);

                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception in the POST, the JSON parse or parseUser reports failure, and a
                    // message read earlier survives.
                    loginResult.success = false;
                }

                if(listener!=null){
                    // Unlike the other login requests, this uses the four-argument overload and
                    // always passes false last. For example,
                    // {"code":"1","message":"ok","data":{…}} reports login(true, "ok", user,
                    // false).
                    listener.login(loginResult.success, loginResult.message, loginResult.user, false);
                }

            }
        }).start();
    }
}
