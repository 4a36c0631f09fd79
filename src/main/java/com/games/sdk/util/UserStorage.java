package com.games.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.sdk.model.AppConfig;
import com.games.sdk.model.RT20181121SDKUserModel;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's local store: the logged-in user in a private file, everything else in the
 * "gb_sdk" preferences.
 */
public class UserStorage {
    private static final String USER_FILE = "gb_user";
    private static final String COOKIES = "cookies";
    private static final String CUSTOMER_TIME = "customer_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gb_sdk", Context.MODE_PRIVATE);
    }

    /**
     * The user saved by the last login, or null when none is saved or the file can't be read.
     */
    public static RT20181121SDKUserModel loadUser(Context context) {
        File file = new File(context.getFilesDir(), USER_FILE);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (RT20181121SDKUserModel) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveUser(Context context, RT20181121SDKUserModel user) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), USER_FILE)))) {
            out.writeObject(user);
        }
    }

    public static void clearUser(Context context) {
        new File(context.getFilesDir(), USER_FILE).delete();
    }

    public static List<String> loadCookies(Context context) {
        List<String> cookies = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(COOKIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                cookies.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cookies;
    }

    /**
     * A response without cookies leaves the saved ones in place.
     */
    public static void storeCookies(Context context, List<String> cookies) {
        if (cookies != null) {
            prefs(context).edit().putString(COOKIES, new JSONArray(cookies).toString()).apply();
        }
    }

    public static void saveValues(Context context, HashMap<String, String> values, String... keys) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : keys) {
            editor.putString(key, values.get(key));
        }
        editor.apply();
    }

    public static HashMap<String, String> loadValues(Context context, String... keys) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (String key : keys) {
            values.put(key, prefs(context).getString(key, ""));
        }
        return values;
    }

    /**
     * A menu item is unread until saveItemState has saved its current time.
     */
    public static boolean isUnread(Context context, String key, String time) {
        return !String.valueOf(time).equals(prefs(context).getString("menu_" + key, null));
    }

    public static void saveItemState(Context context, String key, String time) {
        prefs(context).edit().putString("menu_" + key, String.valueOf(time)).apply();
    }

    /**
     * The last customer-service reply time that the user has seen, "0" before any.
     */
    public static String getLocalTime(Context context) {
        return prefs(context).getString(CUSTOMER_TIME, "0");
    }

    /**
     * Opening the feedback page at url marks the server's last reply time, which UpdateScheduler
     * keeps in AppConfig.lastReplyTime, as seen.
     */
    public static void openMenuUrl(Context context, String url) {
        String lastTime = AppConfig.getInstance().lastReplyTime;
        if (url != null && lastTime != null) {
            prefs(context).edit().putString(CUSTOMER_TIME, lastTime).apply();
        }
    }

    public static boolean hasPendingPage(Context context, String url) {
        return url.length() > 0 && !prefs(context).getBoolean("page_" + url, false);
    }

    public static void clearPendingPage(Context context, String url) {
        prefs(context).edit().putBoolean("page_" + url, true).apply();
    }
}
