/*
 * Login outcome whose defaults describe a failure; parseUser fills the user from a JSON object and
 * the given login type, and does nothing for a null object.
 */
package com.games.sdk.model;

import org.json.JSONObject;

public class LoginResult {
    public boolean success = false;
    public String message = "fail";
    public RT20181121SDKUserModel user = new RT20181121SDKUserModel();

    public void parseUser(JSONObject object, String str) {
        if(object == null) return;
        user.uid = object.optString("uid");
        user.userName = object.optString("username");
        user.token = object.optString("token");
        user.cookie = object.optString("cookie");
        user.logintype = str;

        String cookie = user.cookie;
        if(cookie != null){
            // The cookie is split on |; four or more fields with the third equal to 1 mark the
            // email as bound, as in a|b|1|c.
            String[] splits = cookie.split("\\|");
            if(splits.length > 3 && splits[2].equalsIgnoreCase("1")){
                user.isBindEmail = true;
            }
        }
    }
}
