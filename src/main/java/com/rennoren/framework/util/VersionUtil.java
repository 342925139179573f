/*
 * Reads the running app's installed version from the package manager and runs the update flow
 * around it. checkVersion asks the server on a new thread and compares the server's version_code
 * with the installed code. When the server's code is higher it shows a dialog on the current
 * activity's UI thread, and that dialog's download button calls downloadApk. downloadApk queues
 * the file with the system DownloadManager and registers a receiver on the application context.
 * When the matching download completes, the receiver unregisters itself and opens the package
 * installer on the file.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.Api;
import com.rennoren.framework.BaseApplication;

/**
 * 版本信息和升级
 */
public class VersionUtil {

    /**
     * Looks the app up by its own package name through the application context. Any lookup failure
     * is rethrown unchecked, so both version getters either return a value or throw.
     */
    private static PackageInfo getPackageInfo() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * Uses the int versionCode field, which is the number checkVersion compares against the
     * server's version_code.
     */
    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * 检查新版本，有新版本时提示下载
     * @param showLatest 已是最新版本时是否提示
     */
    public static void checkVersion(final boolean showLatest) {
        // The HTTP post blocks, so it runs on its own thread, and the dialog is posted back to the
        // UI thread below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = HttpUtil.post(Api.getApiUrl("/api/public/version/check"), null);
                // A null result or any nonzero errno ends the check with the failure toast,
                // whatever showLatest says.
                if (result == null || result.getIntValue("errno") != 0) {
                    MessageUtil.toast("检查更新失败");
                    return;
                }
                final JSONObject data = result.getJSONObject("data");
                final Activity activity = BaseApplication.getCurrentActivity();
                // The server's code must be strictly greater: server 107 against installed 106
                // shows the dialog, while 106 against 106 does not. With no current activity the
                // check falls through to the showLatest branch.
                if (data.getIntValue("version_code") > getVersionCode() && activity != null) {
                    // The dialog must be built on the UI thread, so it is posted through the
                    // activity captured before posting.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(activity)
                                    .setTitle("发现新版本" + data.getString("version_name"))
                                    .setMessage(data.getString("desc"))
                                    .setPositiveButton("下载", (dialog, which) -> downloadApk(activity, data.getString("url")))
                                    .setNegativeButton("取消", null)
                                    .show();
                        }
                    });
                } else if (showLatest) {
                    MessageUtil.toast("已是最新版本");
                }
            }
        }).start();
    }

    /**
     * 下载安装包，完成后打开安装
     */
    public static void downloadApk(final Activity activity, String url) {
        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification stays visible after completion as well as during the download.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the public Downloads folder, named as the package name followed by
        // .apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, activity.getPackageName() + ".apk");
        // The id that enqueue returns is what the receiver matches against completion broadcasts.
        final long downloadId = manager.enqueue(request);
        // Registering and unregistering use the application context rather than the activity, so
        // the receiver does not depend on the activity staying open.
        final Context context = activity.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Completion broadcasts arrive for any download, and only this id proceeds; -1 is
                // the value used when the extra is absent.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Unregistering before anything else makes the receiver handle one completion
                // only.
                context.unregisterReceiver(this);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(manager.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive");
                // NEW_TASK is needed because the install screen is started from a non-activity
                // context. The read-permission grant lets the installer open the download
                // manager's URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13 a runtime-registered receiver must declare whether it is exported.
        // Broadcasts from the system DownloadManager come from outside the app, so this receiver
        // is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        MessageUtil.toast("开始下载新版本");
    }
}
