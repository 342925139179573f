/*
 * Logs error messages under one tag; String.valueOf turns a null message into the text null.
 */
package com.rennoren.framework.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    public static void e(String msg) {
        Log.e("LogUtil", String.valueOf(msg));
    }
}
