/*
 * Opens a place in an installed map app by building that app's URI scheme and firing a view
 * intent. If no app handles the URI, it toasts a prompt to install the app.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开地图APP
 */
public class MapUtil {

    public static void openBaidu(Activity activity, double lng, double lat, String title) {
        // Latitude comes before longitude in the location parameter, even though the method takes
        // lng first.
        open(activity, "baidumap://map/marker?location=" + lat + "," + lng + "&title=" + Uri.encode(title)
                + "&content=" + Uri.encode(title) + "&src=" + activity.getPackageName(), "百度地图");
    }

    public static void openGaoDe(Activity activity, double lng, double lat, String title) {
        // The title is URI-encoded so spaces and Chinese text survive in the query.
        open(activity, "androidamap://viewMap?sourceApplication=" + activity.getPackageName() + "&poiname="
                + Uri.encode(title) + "&lat=" + lat + "&lon=" + lng + "&dev=0", "高德地图");
    }

    public static void openTengXun(Activity activity, double lng, double lat, String title) {
        open(activity, "qqmap://map/marker?marker=coord:" + lat + "," + lng + ";title:" + Uri.encode(title)
                + "&referer=" + activity.getPackageName(), "腾讯地图");
    }

    private static void open(Activity activity, String uri, String appName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // resolveActivity returns null when no installed app handles the scheme, which avoids
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            MessageUtil.toast(activity, "请先安装" + appName);
        }
    }
}
