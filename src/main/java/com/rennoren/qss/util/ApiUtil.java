/*
 * Builds server URLs from BaseApplication.serverUrl and wraps a few server calls. getLt encrypts a
 * device, time and user-agent string. drawZjAward posts a reward claim on a background thread and
 * reports the outcome by toast.
 */
package com.rennoren.qss.util;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.util.AESNodejsUtil;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.HttpUtil;
import com.rennoren.framework.util.MessageUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiUtil {

    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public static String getServerUrl() {
        return BaseApplication.serverUrl;
    }

    public static String getHtmlUrl(String p) {
        // Pages sit under /webtest/app, so p should start with a slash, for example "/x.html".
        return getServerUrl() + "/webtest/app" + p;
    }

    public static String getUrl(String p) {
        return getServerUrl() + p;
    }

    /**
     * 同步API：轮询
     */
    public static JSONObject getPollSync() {
        return HttpUtil.post(getUrl("/api/public/device/poll/sync"), null);
    }

    /**
     * Builds the plaintext as serial|millis|user agent before encrypting it with AESNodejsUtil.
     */
    public static String getLt(WebView webView) {
        String sn = CacheUtil.getDeviceSN();
        long ts = System.currentTimeMillis();
        String ua = webView.getSettings().getUserAgentString();
        String headerStr = sn + "|" + ts + "|" + ua;
        // User agents that push the string past 1000 characters are replaced by a fixed marker,
        // which keeps the serial and timestamp.
        if (headerStr.length() > 1000) {
            headerStr = sn + "|" + ts + "|" + "too large ua";
        }
        try {
            return AESNodejsUtil.encrypt(headerStr);
        } catch (Exception e) {
            e.printStackTrace();
            // On encryption failure the caller gets an empty string instead of an exception.
            return "";
        }
    }

    /**
     * 奖励
     */
    public static void drawZjAward(final String url, final String taskid, final String main_flag, final String token, final String zjtradeid, final String adid) {
        // The network post must not run on the main thread, so each claim starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                params.put("_id", taskid);
                params.put("main_flag", main_flag);
                params.put("token", token);
                params.put("tradeid", zjtradeid);
                params.put("adid", adid);
                JSONObject res = HttpUtil.post(url, params);
                // errno 0 means the call succeeded, but a toast appears only when data is 1. Any
                // non-zero errno shows errmsg.
                if (res.getIntValue("errno") == 0) {
                    if (res.getIntValue("data") == 1) {
                        MessageUtil.toast("领取奖励成功");
                    }
                } else {
                    MessageUtil.toast("领取失败，原因【" + res.getString("errmsg") + "】");
                }
            }
        }).start();
    }
}
