/*
 * Sends one statistics report per call: on a new thread it signs the caller's params together with
 * the common fields, sends a GET to the stats endpoint and only logs the reply.
 */
package com.games.sdk.net.task;

import com.games.sdk.model.AppConfig;
import com.games.sdk.net.ApiPaths;
import com.games.sdk.net.HttpUtil;
import com.games.util.log.LogUtil;

import java.util.HashMap;

public class StatsReporter {

    public void reportStats(final HashMap<String , String> params) {
        new Thread(new Runnable() {
            public void run() {
                String jsonString = "";
                // params may be null, in which case commonParams sends only the common fields;
                // failures are printed and not retried.
                String query = HttpUtil.buildSignedQuery(params);

                try {
                    String url = ApiPaths.buildUrl(AppConfig.getInstance().debug, ApiPaths.statsApi);
                    jsonString = HttpUtil.httpGet(url, query);

                    LogUtil.warn("jsonString = ", jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
