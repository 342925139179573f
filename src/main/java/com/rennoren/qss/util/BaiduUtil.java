/*
 * Requests the device's administrative location once through a shared location client and passes
 * it into a web page. startLocation stops any running request, puts a new listener in place of the
 * previous call's, configures address lookup and starts. When a result with a country arrives, the country, province, city and
 * district are sent to the page's locationCallback on the UI thread.
 */
package com.rennoren.qss.util;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.util.LogUtil;
import com.rennoren.qss.MyApplication;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.smtt.sdk.WebView;

public class BaiduUtil {

    /**
     * One client for the whole app, created from the application context, so every call reuses the
     * same instance.
     */
    public static LocationClient locationClient = new LocationClient(MyApplication.getContext());
    private static BDAbstractLocationListener lastListener;

    public static void startLocation(Activity activity, WebView x5WebView) {
        // Stopping first lets a repeat call restart the client with the new options.
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
        LogUtil.e("百度地图sdk版本：" + locationClient.getVersion());
        BDAbstractLocationListener listener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    LogUtil.e("百度地图loctype=" + location.getLocType());
                    String country = location.getCountry();
                    String province = location.getProvince();
                    String city = location.getCity();
                    String district = location.getDistrict();
                    location.getAddrStr();
                    // A null country is taken as a failed lookup, and the page is then not called
                    // at all.
                    if (country != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("country", country);
                        jsonObject.put("province", province);
                        jsonObject.put("city", city);
                        jsonObject.put("district", district);
                        activity.runOnUiThread(() -> {
                            // The JSON object's string form is placed directly as the argument of
                            // locationCallback. The script has to run on the UI thread, which is
                            // why it is posted through the activity.
                            x5WebView.evaluateJavascript("javascript:locationCallback(" + jsonObject + ")", value -> {
                            });
                        });
                    }
                }
            }
        };
        if (lastListener != null) {
            locationClient.unRegisterLocationListener(lastListener);
        }
        lastListener = listener;
        locationClient.registerLocationListener(listener);

        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setNeedNewVersionRgc(true);
        // A scan span of 0 asks for a single fix rather than periodic updates.
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.start();
    }
}
