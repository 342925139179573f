/*
 * Wraps one private SharedPreferences file named cache that holds string values, with fixed keys
 * for a session id, a token, a device serial and data passed to the next page. init must run
 * first, because every accessor uses the static preferences field.
 */
package com.rennoren.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本地缓存
 */
public class CacheUtil {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The application context is used so the static field does not hold on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key returns null rather than an empty string.
        return preferences.getString(key, null);
    }

    public static void setString(String key, String value) {
        // apply writes asynchronously, so later reads see the value at once even before it reaches
        // disk.
        preferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public static void saveSessionid(String sessionid) {
        setString("sessionid", sessionid);
    }

    public static String getSessionid() {
        return getString("sessionid");
    }

    public static void removeSessionid() {
        remove("sessionid");
    }

    /**
     * The token is only read here; this class has no setter for it.
     */
    public static String getToken() {
        return getString("token");
    }

    /**
     * 设备编号，首次使用时生成
     */
    public static String getDeviceSN() {
        String sn = getString("device_sn");
        if (sn == null) {
            // A random UUID without dashes gives 32 hex characters, and storing it makes later
            // calls return the same value.
            sn = UUID.randomUUID().toString().replace("-", "");
            setString("device_sn", sn);
        }
        return sn;
    }

    public static void saveNextPageData(String data) {
        setString("next_page_data", data);
    }

    public static String getNextPageData() {
        return getString("next_page_data");
    }

    public static void removeNextPageData() {
        remove("next_page_data");
    }
}
