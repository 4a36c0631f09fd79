/*
 * Polls the customer-service endpoint for the time of the last reply and flags a new one. start
 * keeps the Activity and params; its first call creates a Handler on the UI thread and posts
 * refreshTask, which fetches on a new thread and reposts itself every updateCustomerTime minutes,
 * while later calls run just one fetch. Each successful reply stores lastTms in AppConfig, and
 * notifyIfNewer compares it with the locally stored time to set hasNewReply and refresh the badge.
 */
package com.games.sdk.net.task;

import android.app.Activity;
import android.os.Handler;

import com.games.sdk.model.AppConfig;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.sdk.ui.floating.GameStateManager;
import com.games.sdk.util.UserStorage;
import com.games.util.log.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateScheduler {
    private Activity activity;
    private Handler handler;
    private HashMap params;
    private void fetchLastTime() {
        new Thread(new Runnable() {
            public void run() {

                String query = HttpUtil.buildSignedQuery(params);
                String jsonString="";
                try {
                    String url = ApiPaths.buildUrl(AppConfig.getInstance().debug, ApiPaths.customerLastTime);
                    jsonString = HttpUtil.httpGet(url, query);
                    JSONObject json = new JSONObject(jsonString);
                    String codeStr = json.optString("code");
                    JSONObject data = json.optJSONObject("data");
                    // Both code "1" and a data object are required; otherwise lastReplyTime and
                    // hasNewReply keep their previous values.
                    if (codeStr != null && codeStr.equalsIgnoreCase("1") && data != null ){//代表code是1
                        String lastTime = data.optString("lastTms");//最后回复时间

                        AppConfig.getInstance().lastReplyTime = lastTime;
                        notifyIfNewer(activity,lastTime);
                    }
                    LogUtil.warn("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private void notifyIfNewer(Activity context, String lastTime) {
        if (context == null) {
            return;
        }
        String localtime = UserStorage.getLocalTime(context);
        // Times are compared as strings, ignoring case, and "0" counts as no reply. Example:
        // "1500" against a stored "1200" sets hasNewReply and refreshes the badge on the UI
        // thread.
        if (lastTime != null && lastTime.compareToIgnoreCase("0") != 0 && lastTime.compareToIgnoreCase(localtime) > 0) {
            //该出提示
            AppConfig.getInstance().hasNewReply = true;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameStateManager.getInstance().refreshBadge();
                }
            });
        } else {
            AppConfig.getInstance().hasNewReply = false;
        }
    }
    private Runnable refreshTask = new Runnable(){
        @Override
        public void run() {
            fetchLastTime();
            // updateCustomerTime is in minutes. Example: 5 gives 300000 ms. Any
            // value under 59000 ms, such as 0, stops the loop after this single fetch.
            long delay = AppConfig.getInstance().sdkConfig.updateCustomerTime * 1 * 60 * 1000 ;//换成毫秒数
            if(delay < 59 * 1000 ){//相当于 没有传
                return;//直接退出
            }

            handler.sendEmptyMessage(1);
            //handler自带方法实现定时器
            handler.postDelayed(this, delay);
        }
    };
    private void scheduleRefresh() {
        handler.postDelayed(refreshTask, 10L);
    }

    public void start(Activity activity, HashMap<String , String> params) {
        this.params = params;
        this.activity = activity;
        // The Handler is built on the UI thread because new Handler() needs a Looper; once it
        // exists, later start calls fetch once without adding another polling loop.
        if (this.handler == null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler = new Handler();
                    scheduleRefresh();
                }
            });
        } else {
            fetchLastTime();
        }
    }
}
