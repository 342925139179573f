/*
 * Posts a UTF-8 JSON body to a URL and parses the reply as a JSON object. Any failure is logged
 * and returns null. As a network call, this must run off the main thread.
 */
package com.rennoren.framework.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 网络请求
 */
public class HttpUtil {
    /**
     * 以JSON提交数据
     * @return 服务端返回的JSON，无法连接或返回的不是JSON时为null
     */
    public static JSONObject post(String url, JSONObject params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 10 seconds and reading up to 30; a timeout ends in the
            // catch and returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null params object sends an empty body.
                out.write((params == null ? "" : params.toJSONString()).getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on 4xx and 5xx status codes, so those replies also return
            // null.
            String body = TxtReader.getString(connection.getInputStream());
            connection.disconnect();
            return JSON.parseObject(body);
        } catch (Exception e) {
            LogUtil.e("HttpUtil post " + url + " : " + e);
            return null;
        }
    }
}
