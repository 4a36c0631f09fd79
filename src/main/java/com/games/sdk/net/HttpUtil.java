/*
 * Static helpers for the SDK's HTTP traffic. Request parameters pass through commonParams, which
 * merges in device and game fields in sorted key order. buildSignedQuery then URL-encodes them and
 * appends a signature over the raw values plus gameKey. The blocking httpGet and httpPost calls,
 * and their cookie-saving variants, return the body with a newline before each line and rethrow
 * any failure. postWithRetry wraps httpPost in a RetryRequest that resends from a Handler with
 * growing delays until one attempt completes.
 */
package com.games.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.games.sdk.model.AppConfig;
import com.games.ui.webview.cookie.WebCookieManager;
import com.games.sdk.util.SignUtil;
import com.games.util.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HttpUtil {
    /**
     * 向指定URL发送GET方法的请求
     *
     * @param url
     *            发送请求的URL
     * @param param
     *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
     * @return URL 所代表远程资源的响应结果
     */
    public static String httpGet(String url, String param)
            throws Exception {
        // Delegates with cookie saving off, so the null Context is never read.
        return httpGetSyncCookies(url, param, false, null);
    }
    public static String httpGetSyncCookies(String url, String param,
                                            boolean syncCookies, Context context) throws Exception {
        StringBuilder result = new StringBuilder();
        // The "?" separator is always added; appendQuery is the helper that leaves the URL bare
        // for an empty query.
        String urlName = url + "?" + param;
        LogUtil.warn("urlName = ", urlName);
        BufferedReader in = null;
        try {
            URL realUrl = new URL(urlName);
            URLConnection conn = realUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.connect();

            in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line;
            // Each line is preceded by a newline, so a body of lines "a" and "b" comes back as
            // "\na\nb", and an empty body comes back as an empty string; readLine has already
            // stripped the original line endings.
            while ((line = in.readLine()) != null) {
                result.append("\n");
                result.append(line);
            }

            // Cookies are stored only after the whole body has been read, so a read that throws
            // saves none; the Context is used only on this path.
            if (syncCookies) {
                WebCookieManager.getInstance().saveCookies(context, conn);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is printed and rethrown, so callers such as RetryRequest and
            // ConfigLoader see the failure and decide whether to retry.
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result.toString();
    }
    // 按key顺序拼接参数值，加上gameKey后签名
    public static String signValues(Map<String, String> params) {
        String values = "";
        // Values are joined in whatever order the map's iterator gives: a TreeMap from
        // commonParams gives sorted keys, while a HashMap gives no fixed order. Example: values 1
        // then 2 give "1#2#" followed by gameKey before signing.
        Iterator<String> it = params.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            values += params.get(key) + "#";
        }
        values += AppConfig.getInstance().gameKey;
        return SignUtil.sign(values);
    }
    /**
     * onResponse is called on the background RequestThread, not on the Handler's thread.
     */
    public abstract static class ResponseCallback {
        public abstract void onResponse(String result);
    }
    /**
     * Must be called on a thread with a Looper, because RetryRequest builds its Handler on the
     * calling thread.
     */
    public static void postWithRetry(String url, String data, long startDelay, long stepDelay, ResponseCallback callback) {
        RetryRequest req = new RetryRequest("POST", url, data, startDelay, stepDelay, callback);
        req.send();
    }
    // 请求失败后按逐渐加长的间隔重试，直到成功
    private static class RetryRequest {
        private String method;
        private String url;
        private String params;
        private ResponseCallback callback;
        private long retryStep = 0;
        private long retryDelay = 0;
        /**
         * Checked at the start of each attempt and set only after the callback returns; if the
         * callback itself throws, the catch treats that as a failed attempt and schedules another
         * request.
         */
        private boolean succeeded = false;
        /**
         * Bound to the thread that constructs the RetryRequest; each message starts a fresh
         * RequestThread, so the network call stays off that thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new RequestThread().start();
                return false;
            }
        });
        /**
         * Posted with the growing delay; it only hands off to the handler, which starts the next
         * attempt.
         */
        private Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        private class RequestThread extends Thread {
            @Override
            public void run() {
                if (succeeded) {
                    return;
                }
                try {
                    // Only the literal "POST" selects httpPost, and postWithRetry always passes
                    // it.
                    String ret = method.equals("POST") ? httpPost(url, params) : httpGet(url, params);
                    if (callback != null) {
                        callback.onResponse(ret);
                    }
                    succeeded = true;
                } catch (Exception e) {
                    // The wait grows by stepDelay before every retry, so startDelay alone is never
                    // used. Example: startDelay 1000 and stepDelay 2000 give waits of 3000, 5000,
                    // 7000 ms and so on, with no cap on the number of attempts.
                    retryDelay += retryStep;
                    handler.postDelayed(retryRunnable, retryDelay);
                    e.printStackTrace();
                }
            }
        }
        private RetryRequest(String method, String url, String params, long startDelay, long stepDelay, ResponseCallback callback) {
            this.method = method;
            this.url = url;
            this.params = params;
            this.callback = callback;
            this.retryDelay = startDelay;
            this.retryStep = stepDelay;
        }
        private void send() {
            // The first attempt runs at once on a new thread, with no delay.
            new RequestThread().start();
        }
    }
    public static String httpPost(String url, String param)
            throws Exception {
        // Delegates with cookie saving off, so the null Context is never read.
        return httpPostSyncCookies(url, param, false, null);
    }
    public static String httpPostSyncCookies(String url, String param,
                                             boolean syncCookies, Context context) throws Exception {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        PrintWriter out = null;
        LogUtil.warn("POST url and params", "url = " + url + "params = " + param);
        try {
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");

            // With an HTTP URL, enabling output makes the connection send a POST; the param string
            // is then written as the body, without further encoding or a content type.
            conn.setDoOutput(true);
            conn.setDoInput(true);

            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            out.flush();
            // Getting the input stream completes the request and waits for the response; the body
            // is then read the same way as in httpGetSyncCookies.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append("\n");
                result.append(line);
            }

            if (syncCookies) {
                WebCookieManager.getInstance().saveCookies(context, conn);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }
    public static Map<String, String> commonParams(Map<String, String> params) {
        // Uses natural, case-sensitive String order, so uppercase keys sort before lowercase ones;
        // this fixed order makes buildSignedQuery sign the values in a predictable sequence.
        Map<String, String> orderMap = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String left, String right) {
                return left.compareTo(right);
            }
        });
        // Caller entries are copied first, so a caller key that matches a common one, such as
        // time, is overwritten below; the caller's map is not changed, and a null map yields only
        // the common fields.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                orderMap.put(entry.getKey(), entry.getValue());
            }
        }
        // Seconds since the epoch, narrowed to int.
        int gameTime = (int) (System.currentTimeMillis() / 1000);
        //公共参数
        orderMap.put("sdkVr", "6.0.73");
        orderMap.put("market", AppConfig.getInstance().channel);
        orderMap.put("gameId", AppConfig.getInstance().gameId);
        orderMap.put("lang", AppConfig.getInstance().language);
        orderMap.put("packageName", AppConfig.getInstance().packageName);
        orderMap.put("gameVr", AppConfig.getInstance().versionName);
        orderMap.put("deviceId", AppConfig.getInstance().deviceId);
        orderMap.put("advertisingId", AppConfig.getInstance().advertisingId);
        orderMap.put("androidId", AppConfig.getInstance().oaid);
        orderMap.put("time", gameTime + "");
        orderMap.put("model", android.os.Build.MODEL);
        orderMap.put("osSdk", android.os.Build.VERSION.SDK_INT + "");//osSdk
        orderMap.put("os", android.os.Build.VERSION.RELEASE);
        // uid is sent only for a logged-in user whose uid is non-empty.
        if (AppConfig.getInstance().user != null) {
            String uid = AppConfig.getInstance().user.uid;
            if (uid != null && uid.compareToIgnoreCase("") != 0) {
                orderMap.put("uid", uid);
            }
        }
        return orderMap;
    }

    public static String appendQuery(String url, String param) {
        // A null or empty param returns url unchanged; otherwise "/a" with "x=1" gives "/a?x=1".
        if (param != null) {
            if (param.equals("")) {
                return url;
            }
            url += "?" + param;
        }
        return url;
    }
    /**
     * Each pair becomes key=URL-encoded-value followed by "&", while the signed string uses the
     * raw values joined by "#". Example: entries gameId=7 and lang=en add "gameId=7&lang=en&" to
     * the query and "7#en#" to the signed string, and signature= is always appended last.
     */
    public static String buildSignedQuery(Map<String, String> params) {
        Map<String, String> orderMap = commonParams(params);
        String query = "";
        String values = "";
        Set<String> keys = orderMap.keySet();
        try {
            for (String key : keys) {
                String value = orderMap.get(key);
                // A null value, such as a missing advertisingId, is sent and signed as an empty
                // string.
                if (value == null) {
                    value = "";
                }
                query += key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
                values += value + "#";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // gameKey is part of the signed string but is never placed in the query.
        values += AppConfig.getInstance().gameKey;
        String sign = SignUtil.sign(values);
        query += "signature=" + sign;
        return query;
    }

}
