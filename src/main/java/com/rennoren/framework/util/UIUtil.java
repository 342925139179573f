/*
 * Makes an activity's status bar transparent and lets content draw beneath it, leaving the status
 * bar text light.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.graphics.Color;

import com.rennoren.framework.statusbar.StatusUtil;

/**
 * 界面设置
 */
public class UIUtil {
    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setStatusTransparent(Activity activity) {
        StatusUtil.setUseStatusBarColor(activity, Color.TRANSPARENT, Color.TRANSPARENT);
        StatusUtil.setSystemStatus(activity, true, false);
    }
}
