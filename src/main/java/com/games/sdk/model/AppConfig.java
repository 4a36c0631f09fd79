/*
 * Single shared holder of SDK state: the logged-in user, the SDK and menu configuration, device
 * ids, game and channel identifiers and status flags. These are public fields that other classes
 * read and write directly. getInstance creates the one object, and init must then run with a
 * Context. init stores that context for isLandscape and fills the package, version and device
 * fields before setting ready. findUrl looks up a menu entry's url by name.
 */
package com.games.sdk.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.games.sdk.util.DeviceInfo;
import com.games.util.log.LogUtil;

import java.util.List;

public class AppConfig {
    private static AppConfig instance = null;

    /**
     * Stays null until init runs; isLandscape dereferences it, so calling that first throws
     * NullPointerException.
     */
    private Context context;
    public RT20181121SDKUserModel user;  //用户信息
    public SdkConfig sdkConfig = new SdkConfig();  //sdk配置
    public MenuConfig menuConfig = new MenuConfig();  //菜单配置

    public String deviceId;  //设备id
    public String advertisingId;  //设备唯一标识
    public String oaid;  //设备oaid
    public String gameId;  //游戏id
    public String channel = "GooglePlay";  //渠道
    public String packageName; //包名
    public String versionName; //版本
    public String gameKey;
    public String serverId;
    public String language;
    public boolean hasNewReply;
    public boolean debug;
    public boolean loginPending;
    public boolean ready;
    public boolean logEnabled;
    public boolean permissionsSet;
    public boolean bindMode;
    public boolean loggedIn;
    public boolean showFloatBall;
    public String[] permissions;
    public String lastReplyTime;

    private AppConfig() {
    }

    /**
     * The second null check runs inside the lock, so two threads racing on the first call still
     * create only one object.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        try {
            // Flags 0 ask for no extra package details; if the package lookup fails, the version
            // falls back to 0.0.1.
            this.versionName = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            this.versionName = "0.0.1";
        }
        this.deviceId = DeviceInfo.getDeviceId(context);
        // advertisingId starts empty; initAdvertisingId fills it in from a worker thread once the advertising id is read.
        this.advertisingId = "";
        DeviceInfo.initAdvertisingId(context);
        this.oaid = "";
        this.oaid = DeviceInfo.getOaid(context);
        this.ready = true;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    //从菜单配置中查询某个指定的url
    public String findUrl(String name) {
        // The list comes from getInstance rather than this, which is the same object because the
        // constructor is private.
        List<MenuItem> items = AppConfig.getInstance().menuConfig.items;
        String url = null;
        for (MenuItem item : items) {
            // Matching ignores case and the first hit wins, so findUrl("Feedback") returns the url
            // of an item named feedback.
            if (item.name.equalsIgnoreCase(name)) {
                url = item.url;
                break;
            }
        }
        // No match, including an empty list, logs a warning and returns null, so callers must
        // handle null.
        if (url == null) {
            LogUtil.warn("RT20181121SDK", name + " 的url参数为空");
        }

        return url;
    }

    //判断当前是否是横屏
    public boolean isLandscape() {
        // Any orientation other than landscape, such as portrait or undefined, gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
