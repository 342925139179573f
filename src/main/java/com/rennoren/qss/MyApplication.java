/*
 * Application subclass that keeps the process-wide instance and picks the production or test
 * server from the package name at startup. It also starts the X5 web core and ZJUtil when asked,
 * and publishes launcher shortcuts whose pages are built from appUrl. appUrl and isPro are static
 * and change only in onCreate, so anything that reads them earlier sees the production values.
 */
package com.rennoren.qss;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.LogUtil;
import com.rennoren.qss.util.ZJUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends BaseApplication {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    public static String appUrl = "https://p.appserver.example";
    public static boolean isPro = true;

    /**
     * 单例模式获取MyApplication实例
     * @return
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // packageName is inherited from BaseApplication; any package name containing "dev"
        // switches to the test server.
        if (packageName.indexOf("dev") != -1) {
            isPro = false;
            appUrl = "https://htest.appserver.example";
        }
        // This is assigned after the branch so that the inherited serverUrl receives the final
        // choice.
        serverUrl = appUrl;
    }

    /**
     * 用户同意隐私政策后初始化sdk
     */
    public void initSdk() {
        // X5 initialisation runs asynchronously; the callback only logs whether the X5 core or the
        // system WebView ended up in use.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                LogUtil.e("x5 onViewInitFinished isX5=" + isX5);
            }
        });
        ZJUtil.init(this);
    }

    /**
     * 配置app快捷菜单
     */
    public void setupShortcuts() {
        String sessionid = CacheUtil.getSessionid();
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        // With a session the three shortcuts replace any existing dynamic ones; without one every
        // dynamic shortcut is removed, so a logged-out user sees none.
        if (sessionid != null) {
            List<ShortcutInfo> infos = new ArrayList<>();

            infos.add(buildShortcutInfo("account", "切换账号", R.drawable.account, "/apps/page/my/changeuser.html"));
            infos.add(buildShortcutInfo("task_cv", "贡献值任务", R.drawable.task_cv, "/apps/page/task/otheranswer.html"));
            infos.add(buildShortcutInfo("task_main", "健康值任务", R.drawable.task_main, "/apps/page/task/mainanswer.html"));

            shortcutManager.setDynamicShortcuts(infos);
        } else {
            shortcutManager.removeAllDynamicShortcuts();
        }
    }

    /**
     * 创建shortcutInfo
     * @param id
     * @param label
     * @param iconResId
     * @param url
     * @return
     */
    private ShortcutInfo buildShortcutInfo(String id, String label, int iconResId, String url) {
        // Launching a shortcut starts both intents as one task, with MainActivity under the
        // HtmlActivity page, so pressing back from the page lands on the main screen.
        Intent firstIntent = new Intent(this, MainActivity.class);
        firstIntent.setAction(Intent.ACTION_VIEW);

        Intent secondIntent = new Intent(this, HtmlActivity.class);
        // For example, "task_main" opens appUrl + "/apps/page/task/mainanswer.html"; ShortcutInfo
        // rejects intents without an action, which is why both intents set ACTION_VIEW.
        secondIntent.putExtra("htmlUrl", appUrl + url);
        secondIntent.setAction(Intent.ACTION_VIEW);

        Intent[] intents = {firstIntent, secondIntent};

        return new ShortcutInfo.Builder(this, id)
                .setShortLabel(label)
                .setLongLabel(label)
                .setIcon(Icon.createWithResource(this, iconResId))
                .setIntents(intents)
                .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
