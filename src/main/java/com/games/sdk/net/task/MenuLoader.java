/*
 * Fetches the floating-menu setup with a signed GET to the serviceInit endpoint on a background
 * thread and writes it into the shared AppConfig menuConfig. The reply's view margin becomes the
 * menu bounds, "show" becomes its visibility, and each "menu" entry becomes a MenuItem. Entries
 * that UserStorage reports as unread get a badge. When at least one item loads,
 * GameStateManager.init is called with the same config on the UI thread, so fields written on the
 * worker are read there afterwards.
 */
package com.games.sdk.net.task;

import android.app.Activity;
import android.graphics.Rect;

import com.games.sdk.util.UserStorage;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.MenuConfig;
import com.games.sdk.model.MenuItem;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.sdk.ui.floating.GameStateManager;
import com.games.util.log.LogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuLoader {

    /**
     * Returns at once. Each call starts a new thread, and its params are signed into a query
     * string inside that thread.
     */
    public void loadMenu(final Activity activity, final HashMap<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String param = HttpUtil.buildSignedQuery(params);
                try {
                    // The AppConfig debug flag and the serviceInit path both go to
                    // ApiPaths.buildUrl, which picks the URL that the blocking GET is sent to.
                    String jsonString = HttpUtil.httpGet(ApiPaths.buildUrl(AppConfig.getInstance().debug, ApiPaths.serviceInit), param);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.optString("code");
                    if (code != null && code.equalsIgnoreCase("1") ){
                        final JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            // A success reply without a data object ends the task here, before the
                            // log line, and leaves menuConfig unchanged.
                            return;
                        }

                        // This is the object AppConfig holds, not a copy, so every assignment
                        // below changes the shared configuration directly.
                        final MenuConfig menuConfig = AppConfig.getInstance().menuConfig;

                        JSONObject view = data.getJSONObject("view");

                        JSONArray margin = view.getJSONArray("margin");

                        // Margin entries are read as strings and parsed as ints in left, top,
                        // right, bottom order: ["10","20","30","40"] gives Rect(10, 20, 30, 40). A
                        // non-numeric entry throws NumberFormatException, which the catch below
                        // reports.
                        int l = Integer.parseInt(margin.getString(0));
                        int t = Integer.parseInt(margin.getString(1));
                        int r = Integer.parseInt(margin.getString(2));
                        int b = Integer.parseInt(margin.getString(3));
                        menuConfig.bounds = new Rect(l, t, r, b);

                        // optBoolean yields false when "show" is absent.
                        menuConfig.visible = data.optBoolean("show");

                        if (menuConfig.items != null) {
                            // Clearing first makes a repeated load replace the previous items
                            // instead of appending to them.
                            menuConfig.items.clear();
                        }

                        JSONArray menuArray = data.optJSONArray("menu");

                        // Items are added in the order the server lists them, and optString fills
                        // any missing key with an empty string.
                        for (int i = 0; i < menuArray.length(); i++) {
                            JSONObject jsonObj = menuArray.getJSONObject(i);
                            MenuItem menuItem = new MenuItem();
                            menuItem.name = jsonObj.optString("key");
                            menuItem.title = jsonObj.optString("title");
                            menuItem.iconUrl = jsonObj.optString("icon");
                            menuItem.url = jsonObj.optString("href");
                            menuItem.time = jsonObj.optString("time");
                            menuItem.langs = jsonObj.optString("langs");

                            menuItem.tmsEffect = jsonObj.optString("tms_effect");
                            menuItem.tmsExpire = jsonObj.optString("tms_expire");

                            menuConfig.items.add(menuItem);

                            // hasBadge is only ever set to true here and is never reset.
                            if (UserStorage.isUnread(activity, menuItem.name, menuItem.time)) {
                                // Both the item flag and the config-wide flag are set, so one
                                // unread item is enough to badge the menu as a whole.
                                menuItem.showBadge = true;
                                menuConfig.hasBadge = true;
                            }
                        }

                        if (menuConfig.items != null && menuConfig.items.size() > 0) {
                            // The UI-thread hop is needed because GameStateManager.init receives
                            // the Activity; it is skipped when the reply lists no items.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GameStateManager.getInstance().init(activity, menuConfig);
                                }
                            });
                        }
                    }
                    // The raw reply is logged for any code, not only "1".
                    LogUtil.warn("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
