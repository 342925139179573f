/*
 * Checks device connectivity and whether the configured server answers an HTTP request.
 */
package com.rennoren.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennoren.framework.BaseApplication;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态
 */
public class NetUtil {

    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means no connection at all.
        return info != null && info.isConnected();
    }

    /**
     * @return 服务端是否可以访问
     */
    public static boolean ping() {
        try {
            // A network call, so this must run off the main thread.
            HttpURLConnection connection = (HttpURLConnection) new URL(BaseApplication.serverUrl).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any HTTP status, even an error code, counts as reachable; a failed connect or a
            // 3-second timeout returns false.
            return code > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
