/*
 * Opens the dialler with a number filled in; ACTION_DIAL lets the user confirm before any call is
 * placed.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 设备功能
 */
public class DeviceUtil {
    /**
     * 打开拨号界面
     */
    public static void call(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
