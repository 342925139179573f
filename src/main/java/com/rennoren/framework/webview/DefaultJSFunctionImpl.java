/*
 * Native bridge whose @JavascriptInterface methods are called by page scripts. Most methods take
 * one JSON string, read fields with fastjson and hand off to the utility classes for sharing,
 * caching, maps, uploads, updates and navigation. Bridge calls arrive on a WebView background
 * thread, so the methods that touch views post to the UI thread with runOnUiThread. The storage
 * and camera methods check the permission first. When it is missing they ask through HiPermission,
 * and onFinish runs the work again with the same input.
 */
package com.rennoren.framework.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.R;
import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.upload.ImageUploader;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.DeviceUtil;
import com.rennoren.framework.util.IOUtil;
import com.rennoren.framework.util.ImageUtil;
import com.rennoren.framework.util.MapUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.util.NetUtil;
import com.rennoren.framework.util.PermissionUtil;
import com.rennoren.framework.util.ScanUtil;
import com.rennoren.framework.util.StringUtil;
import com.rennoren.framework.util.SystemUtil;
import com.rennoren.framework.util.VersionUtil;
import com.rennoren.framework.util.WXUtil;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * JS功能实现类
 */
public class DefaultJSFunctionImpl implements JSFunctionInterface {

    /**
     * Context used by every bridge method. The fragment constructor takes it from getActivity, so
     * it must be called after the fragment is attached, or it is null.
     */
    private Activity activity;
    private BaseWebViewFragment fragment;

    public DefaultJSFunctionImpl(Activity activity) {
        this.activity = activity;
    }

    public DefaultJSFunctionImpl(BaseWebViewFragment fragment) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void restartApp() {
        SystemUtil.restartApp(activity);
    }

    @JavascriptInterface
    public void exitApp() {
        // Ends the process at once, without finishing activities.
        System.exit(0);
    }

    @JavascriptInterface
    public void openBrowser(String params) {
        // Expects {"url":"..."}; with no url nothing happens. Any URI scheme is handed to the
        // system ACTION_VIEW handler.
        JSONObject json = JSONObject.parseObject(params);
        String url = json.getString("url");
        if (url != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openWebview(String params) {
        JSONObject json = JSONObject.parseObject(params);
        String url = json.getString("url");
        String title = json.getString("title");
        if (url != null) {
            // The extras "htmlUrl" and "htmlTitle" are the keys WebViewActivity reads. Without a
            // title, that activity shows the page's own title.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("htmlUrl", url);
            if (title != null) {
                intent.putExtra("htmlTitle", title);
            }
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void shareWX(final String params) {
        final JSONObject json = JSONObject.parseObject(params);
        final String mode = json.getString("mode");
        // type must be present, because the Integer is unboxed to int before anything is shared.
        final int type = json.getInteger("type");
        final String content = json.getString("content");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mode chooses the share. For "link", content is the link and title, desc and
                // thumb are read as well. Any other mode does nothing.
                if ("img".equals(mode)) {
                    WXUtil.shareImage(type, content);
                } else if ("text".equals(mode)) {
                    WXUtil.shareText(type, content);
                } else if ("link".equals(mode)) {
                    String title = json.getString("title");
                    String desc = json.getString("desc");
                    String thumb = json.getString("thumb");
                    WXUtil.shareLink(type, content, title, desc, thumb);
                }
            }
        });
    }

    @JavascriptInterface
    public void shareToFriend(String params) {
        JSONObject json = JSONObject.parseObject(params);
        final String text = json.getString("text");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.shareToFriend(activity, text);
            }
        });
    }

    @JavascriptInterface
    public void wxScan() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.scan(activity);
            }
        });
    }

    @JavascriptInterface
    public void openWX() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.open(activity);
            }
        });
    }

    @JavascriptInterface
    public void uninstall() {
        SystemUtil.uninstall(activity);
    }

    @JavascriptInterface
    public String getLang(String params) {
        JSONObject json = JSONObject.parseObject(params);
        String keyName = json.getString("lang");
        String keyValue = json.getString("key");
        return StringUtil.getLangString(activity, keyName, keyValue);
    }

    @JavascriptInterface
    public String getNetwork(String params) {
        // params is ignored. The page gets the string "yes" or "no", and its script waits while
        // the ping runs on the bridge thread.
        if (NetUtil.ping()) {
            return "yes";
        }

        return "no";
    }

    @JavascriptInterface
    public String getSystemInfo() {
        // CacheUtil is initialised with this activity before the cached device serial and token
        // are read.
        CacheUtil.init(activity);
        JSONObject json = new JSONObject();
        json.put("device_sn", CacheUtil.getDeviceSN());
        json.put("device_brand", SystemUtil.getDeviceBrand());
        json.put("device_model", SystemUtil.getSystemModel());
        json.put("os", "android");
        json.put("os_version", SystemUtil.getSystemVersion());
        json.put("app_version", VersionUtil.getVersionName());
        json.put("app_version_code", VersionUtil.getVersionCode());

        String token = CacheUtil.getToken();
        json.put("token", token);
        // Returned as a JSON string; the page parses it for keys such as device_sn, os_version and
        // token.
        return json.toJSONString();
    }

    @JavascriptInterface
    public String getVersion(String params) {
        return VersionUtil.getVersionName();
    }

    @JavascriptInterface
    public String writeFile(String jsonString) {
        // Writes only when storage is already granted. Without it nothing is written and no
        // request is made. The result is always null.
        if (PermissionUtil.hasStorage(activity)) {
            JSONObject json = JSONObject.parseObject(jsonString);
            String filename = json.getString("filename");
            String content = json.getString("content");
            IOUtil.write(filename, content);
        }
        return null;
    }

    @JavascriptInterface
    public String saveImg(final String jsonString) {
        if (PermissionUtil.hasStorage(activity)) {
            JSONObject json = JSONObject.parseObject(jsonString);
            String type = json.getString("type");
            String data = json.getString("data");
            // type chooses the source: "base64" saves data as decoded content and "url" downloads
            // it. Any other type does nothing.
            if ("base64".equals(type)) {
                ImageUtil.saveFile(activity, data);
            } else if ("url".equals(type)) {
                ImageUtil.downloadImg(activity, data);
            }
        } else {
            // 要申请的权限
            List<PermissionItem> permissionItems = new ArrayList<>();
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "保存图片", R.drawable.permission_ic_storage));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            // Runs saveImg again with the original JSON, which checks the
                            // permission again before saving.
                            saveImg(jsonString);
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                        }
                    });
        }

        return null;
    }

    @JavascriptInterface
    public String saveCache(String jsonParams) {
        JSONObject json = JSONObject.parseObject(jsonParams);
        String key = json.getString("key");
        String value = json.getString("value");
        // An absent value, a JSON null or the literal string "null" deletes the key. For example,
        // {"key":"a","value":"null"} removes a instead of storing "null".
        if (value == null || value.equals("null")) {
            CacheUtil.remove(key);
        } else {
            CacheUtil.setString(key, value);
        }
        return null;
    }

    @JavascriptInterface
    public String getServerUrl() {
        return BaseApplication.serverUrl;
    }

    @JavascriptInterface
    public String getCache(String jsonParams) {
        JSONObject json = JSONObject.parseObject(jsonParams);
        String key = json.getString("key");
        return CacheUtil.getString(key);
    }

    @JavascriptInterface
    public String loginSuccess(String params) {
        JSONObject json = JSONObject.parseObject(params);
        String sessionID = json.getString("sid");
        // A missing sid leaves the stored session as it is, but the page still receives "ok".
        if (sessionID != null) {
            CacheUtil.saveSessionid(sessionID);
        }
        return "ok";
    }

    @JavascriptInterface
    public void logout() {
        // Sets the logout flag and drops the session before returning to the first activity.
        // Dynamic shortcuts are cleared only on API 26 and up.
        CacheUtil.setString("logout_flag", "1");
        CacheUtil.removeSessionid();
        BaseApplication.backToFirstActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            shortcutManager.removeAllDynamicShortcuts();
        }
    }

    @JavascriptInterface
    public void toastSuccess(String params) {
        // params is shown as raw text, not parsed as JSON. toastError shows it the same way.
        MessageUtil.toast(activity, params);
    }

    @JavascriptInterface
    public void toastError(String params) {
        MessageUtil.toast(activity, params);
    }

    @JavascriptInterface
    public void scan() {
        ScanUtil.scan(activity);
    }

    @JavascriptInterface
    public void openMap(String params) {
        JSONObject json = JSONObject.parseObject(params);
        // lng and lat are unboxed to double, so both are required.
        double lng = json.getDouble("lng");
        double lat = json.getDouble("lat");
        String title = json.getString("desc");
        String mapType = json.getString("type");
        // A missing type or "baidu" calls openBaidu, and "gaode" and "tengxun" choose the other
        // two. Any other value does nothing, e.g. "other".
        if (mapType == null || mapType.equals("baidu")) {
            MapUtil.openBaidu(activity, lng, lat, title);
        } else if (mapType.equals("gaode")) {
            MapUtil.openGaoDe(activity, lng, lat, title);
        } else if (mapType.equals("tengxun")) {
            MapUtil.openTengXun(activity, lng, lat, title);
        }
    }

    @JavascriptInterface
    public void uploadImage(final String jsonString) {
        if (PermissionUtil.hasCameraStorage(activity)) {
            JSONObject json = JSONObject.parseObject(jsonString);
            // getIntValue gives 0 when maxnum is absent.
            int maxNum = json.getIntValue("maxnum");
            String compressFlag = json.getString("compress_flag");
            String cropFlag = json.getString("crop_flag");
            String rotateFlag = json.getString("rotate_flag");
            // Only the exact string "yes" turns an option on; "true" or "1" leave it off.
            boolean compress = "yes".equals(compressFlag);
            boolean crop = "yes".equals(cropFlag);
            boolean rotate = "yes".equals(rotateFlag);
            String module = json.getString("module");
            ImageUploader.showUploadImageChoose(activity, module, maxNum, compress, crop, rotate);
        } else {
            // 要申请的权限
            List<PermissionItem> permissionItems = new ArrayList<>();
            // Both camera and storage are requested, matching the hasCameraStorage check above.
            permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "使用摄像头", R.drawable.permission_ic_camera));
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "访问存储卡", R.drawable.permission_ic_storage));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            // Runs uploadImage again with the same JSON, which rechecks both
                            // permissions before showing the chooser.
                            uploadImage(jsonString);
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

    @JavascriptInterface
    public void checkVersion() {
        if (PermissionUtil.hasStorage(activity)) {
            VersionUtil.checkVersion(true);
        } else {
            // 要申请的权限
            List<PermissionItem> permissionItems = new ArrayList<>();
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "下载安装包", R.drawable.permission_ic_storage));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            checkVersion();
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

    @JavascriptInterface
    public void downloadApk(String params) {
        JSONObject json = JSONObject.parseObject(params);
        // url is read before the permission check and kept final so the callback can use it.
        // onFinish downloads directly instead of re-running this method.
        final String url = json.getString("url");
        if (PermissionUtil.hasStorage(activity)) {
            VersionUtil.downloadApk(activity, url);
        } else {
            // 要申请的权限
            List<PermissionItem> permissionItems = new ArrayList<>();
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "下载安装包", R.drawable.permission_ic_storage));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            VersionUtil.downloadApk(activity, url);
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

    @JavascriptInterface
    public void statusBarBlack() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The two status-bar methods differ only in the last argument: true here, false in
                // statusBarWhite.
                StatusUtil.setSystemStatus(activity, true, true);
            }
        });
    }

    @JavascriptInterface
    public void statusBarWhite() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusUtil.setSystemStatus(activity, true, false);
            }
        });
    }

    @JavascriptInterface
    public void goBack(String data) {
        // Saves data for the previous page before closing. That page's
        // BaseWebViewFragment.onResume expects {"call_function":...,"data":...} and calls that
        // function.
        CacheUtil.saveNextPageData(data);
        activity.finish();
    }

    @JavascriptInterface
    public void back() {
        activity.finish();
    }

    @JavascriptInterface
    public void call(String jsonParams) {
        JSONObject json = JSONObject.parseObject(jsonParams);
        String phone = json.getString("phone");
        DeviceUtil.call(activity, phone);
    }

    @JavascriptInterface
    public void exit() {
        // Sends the user to the home screen first, then ends the process.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(intent);
        System.exit(0);
    }
}
