package com.games.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.c.advertising.AdvertisingIdClient;
import com.c.storage.PropertyStore;
import com.games.sdk.model.AppConfig;

import java.util.UUID;

public class DeviceInfo {
    private static final String DEVICE_ID = "deviceId";

    /**
     * A random id made once. It is kept in the app's preferences and, where external storage is
     * mounted, in PropertyStore too, which outlives a reinstall.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gb_sdk", Context.MODE_PRIVATE);
        PropertyStore store = new PropertyStore("device.properties", context);
        String id = prefs.getString(DEVICE_ID, null);
        if (id == null) {
            id = store.readValue(DEVICE_ID);
        }
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        prefs.edit().putString(DEVICE_ID, id).apply();
        store.writeValue(DEVICE_ID, id);
        return id;
    }

    /**
     * Reads the advertising id on a worker thread, as AdvertisingIdClient requires, into
     * AppConfig.advertisingId.
     */
    public static void initAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null && info.getAdvertisingId() != null) {
                    AppConfig.getInstance().advertisingId = info.getAdvertisingId();
                }
            }
        }).start();
    }

    public static String getOaid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
