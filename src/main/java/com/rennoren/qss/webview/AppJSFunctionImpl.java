/*
 * Exposes native features to the page in the X5 WebView as JavaScript bridge methods: saving a
 * session, logging in over HTTP, playing sounds, getting location, navigating, paying with WeChat
 * or Alipay, and opening a JD link. Each bridge method takes a JSON string from the page, reads
 * its fields with fastjson and passes them to framework or app helpers. Work that touches the
 * activity or WebView is posted with runOnUiThread. Asynchronous results go back to the page
 * through callJS, which evaluates a script in the same WebView. Login state is shared through
 * CacheUtil, where loginSuccess and login both store the sid.
 */
package com.rennoren.qss.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.rennoren.framework.Api;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.HttpUtil;
import com.rennoren.framework.util.LogUtil;
import com.rennoren.framework.util.MediaUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.util.PermissionUtil;
import com.rennoren.framework.util.StringUtil;
import com.rennoren.framework.util.SystemUtil;
import com.rennoren.framework.util.VersionUtil;
import com.rennoren.framework.util.WXUtil;
import com.rennoren.framework.webview.DefaultJSFunctionImpl;
import com.rennoren.qss.MyApplication;
import com.rennoren.qss.R;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.activity.RealActivity;
import com.rennoren.qss.util.BaiduUtil;
import com.rennoren.qss.util.JDUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class AppJSFunctionImpl extends DefaultJSFunctionImpl {

    /**
     * Both fields are set once in the constructor: the activity is used for UI-thread posting and
     * intents, and the WebView for reload and callJS.
     */
    private Activity activity;
    private WebView x5WebView;
    private static String zjtradeid;
    /**
     * Request code that alipayReal passes to startActivityForResult when it opens RealActivity, so
     * that result can be told apart from others.
     */
    private static final int REQUEST_CODE_REAL = 1000;

    public AppJSFunctionImpl(Activity activity, WebView x5WebView) {
        super(activity);
        this.activity = activity;
        this.x5WebView = x5WebView;
    }


    //登录成功
    @Override
    @JavascriptInterface
    public String loginSuccess(String msg) {
        // Expects JSON with an sid field, e.g. {"sid":"abc"}; the sid is cached when present, and
        // "ok" is returned either way.
        JSONObject info = JSONObject.parseObject(msg);
        String sessionId = info.getString("sid");
        if (sessionId != null) {
            CacheUtil.saveSessionid(sessionId);
            // Shortcut setup runs only on API 26 (O) and later, and only after the sid has been
            // saved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyApplication.getInstance().setupShortcuts();//登录成功后再给快捷方式赋值
            }
            return "ok";
        }
        return "ok";
    }


    @JavascriptInterface
    public void playMp3(String msg) {
        JSONObject infoJson = JSONObject.parseObject(msg);
        String rawName = infoJson.getString("name");
        String url = infoJson.getString("url");
        // A bundled raw resource name takes precedence over a URL; if a name is given but getResId
        // returns -1, nothing plays and the URL is not tried.
        if (!StringUtil.isEmpty(rawName)) {
            int resource = MediaUtil.getResId(rawName, R.raw.class);
            if (resource != -1) {
                MediaUtil.play(activity, resource);
            }
        } else {
            if (!StringUtil.isEmpty(url)) {//mp3播放
                MediaUtil.play(url);
            }
        }
    }


    @JavascriptInterface
    public void openZjAd(String msg) {
    }

    @JavascriptInterface
    public String openJD(String msg) {
        JSONObject infoJson = JSONObject.parseObject(msg);
        String url = infoJson.getString("url");
        // Returns "ok" after opening, the exception message if JDUtil fails, or "urlerr" when the
        // JSON has no url.
        if (url != null) {
            try {
                JDUtil jd = new JDUtil(activity, url);
                jd.open();
                return "ok";
            } catch (Exception e) {
                return e.getMessage();
            }
        }
        return "urlerr";
    }

    @JavascriptInterface
    public String login(String msg) {
        JSONObject reJson = JSONObject.parseObject(msg);
        String device_sn = CacheUtil.getDeviceSN();
        String mobile = reJson.getString("mobile");
        String password = reJson.getString("password");
        String code = reJson.getString("code");

        // Device and app details are nested under appdata in the request, while device_sn is also
        // sent at the top level.
        JSONObject appData = new JSONObject();//app信息
        appData.put("device_sn", device_sn);
        appData.put("device_brand", SystemUtil.getDeviceBrand());
        appData.put("device_model", SystemUtil.getSystemModel());
        appData.put("os", "android");
        appData.put("os_version", SystemUtil.getSystemVersion());
        appData.put("app_version", VersionUtil.getVersionName());
        appData.put("app_version_code", VersionUtil.getVersionCode() + "");

        JSONObject paramData = new JSONObject();//请求参数
        paramData.put("device_sn", device_sn);
        paramData.put("mobile", mobile);
        paramData.put("password", password);
        paramData.put("code", code);
        paramData.put("appdata", appData);//本地信息

        // A null result is treated as a network failure; otherwise errno 0 means success, and any
        // other value shows the server's errmsg.
        JSONObject resultData = HttpUtil.post(Api.getApiUrl("/api/public/login/username"), paramData);
        if (resultData == null) {
            MessageUtil.toast("请检查网络后再试");
        } else {
            int errno = resultData.getIntValue("errno");
            if (errno == 0) {
                JSONObject dataList = resultData.getJSONObject("data");
                String sessionId = dataList.getString("sid");
                // When errno is 0 but the data has no sid, the method falls through and returns
                // "err" rather than "ok".
                if (sessionId != null) {
                    CacheUtil.saveSessionid(sessionId);
                    return "ok";
                }
            } else {
                MessageUtil.toast(resultData.getString("errmsg"));
            }
        }
        return "err";
    }

    @JavascriptInterface
    public void getLocation() {
        if (PermissionUtil.hasLocation(activity)) {
            BaiduUtil.startLocation(activity, x5WebView);
        } else {
            // Without location permission, fine location is requested through HiPermission; the
            // callback's onFinish calls getLocation again, so the permission check reruns and
            // location starts once it is granted.
            final List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "定位当前城市", R.drawable.permission_ic_location));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            getLocation();
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                        }
                    });
        }
    }

    //回到主页面
    @JavascriptInterface
    public void backMain() {
        // Navigation and reload touch the activity and the WebView, so they are posted to the UI
        // thread instead of running on the thread that called the bridge.
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
        });
    }

    @JavascriptInterface
    public void reload() {
        activity.runOnUiThread(() -> x5WebView.reload());
    }

    @JavascriptInterface
    public void wxpay(String msg) {
        JSONObject infoJson = JSONObject.parseObject(msg);
        String mch_id = infoJson.getString("mch_id");
        String prepay_id = infoJson.getString("prepay_id");
        String nonce_str = infoJson.getString("nonce_str");
        String timestamp = infoJson.getString("timestamp");
        String sign = infoJson.getString("sign");
        // Fields missing from the JSON are passed to WXUtil.pay as null; the payment outcome
        // arrives later in WXPayEntryActivity, which stores it in WXUtil.payCode.
        WXUtil.pay(mch_id, prepay_id, nonce_str, timestamp, sign);
    }

    @JavascriptInterface
    public void alipayReal(String msg) {
        JSONObject infoJson = JSONObject.parseObject(msg);
        String authInfo = infoJson.getString("authInfo");
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, RealActivity.class);
            intent.putExtra("authInfo", authInfo);
            // The authInfo string from the page is passed unchanged to RealActivity as an intent
            // extra.
            activity.startActivityForResult(intent, REQUEST_CODE_REAL);
        });
    }

    @JavascriptInterface
    public void alipay(String msg) {
        JSONObject infoJson = JSONObject.parseObject(msg);
        String orderInfo = infoJson.getString("orderInfo");
        // payV2 blocks until the Alipay flow ends, so it runs on a background thread rather than
        // the calling thread; its result is turned into JSON and handed to alipayCallback in the
        // page.
        Thread payThread = new Thread(() -> {
            Runnable payRunnable = () -> {
                //支付宝
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // resultStatus arrives as a string and is parsed to an int; e.g. "6001" gives
                // {"code":6001,"msg":...} with the cancelled message, and any code other than 9000
                // or 6001 gets the generic message.
                int resultStatus = Integer.parseInt(result.get("resultStatus"));
                JSONObject reJson = new JSONObject();
                reJson.put("code", resultStatus);
                if (resultStatus == 9000) {
                    // For 9000 the raw result string is itself JSON, and code, msg and
                    // out_trade_no are copied from its alipay_trade_app_pay_response object.
                    JSONObject data = JSONObject.parseObject(result.get("result")).getJSONObject("alipay_trade_app_pay_response");
                    String code = data.getString("code");
                    String msg1 = data.getString("msg");
                    String out_trade_no = data.getString("out_trade_no");
                    reJson.put("result_code", code);
                    reJson.put("msg", msg1);
                    reJson.put("out_trade_no", out_trade_no);
                } else if (resultStatus == 6001) {
                    reJson.put("msg", "支付已取消");
                } else {
                    reJson.put("msg", "未知原因取消");
                }
                // reJson is concatenated as its JSON text, so the page receives an object literal,
                // e.g. alipayCallback({"code":6001,...}).
                callJS("alipayCallback(" + reJson + ")");
            };
            Thread payThread1 = new Thread(payRunnable);
            payThread1.start();
        });
        payThread.start();
    }

    public void callJS(String msg) {
        // Prefixes the script with javascript: and evaluates it on the UI thread; the value the
        // script returns, which may be null, is only logged.
        this.activity.runOnUiThread(() -> x5WebView.evaluateJavascript("javascript:" + msg, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //这里返回的是js的运行结果，如果没有就为null
                LogUtil.e(value);
            }
        }));
    }


}
