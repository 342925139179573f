/*
 * Sets up process-wide state when the application starts: the application context, the package
 * name and the CacheUtil preferences. It then tracks the resumed activity through lifecycle
 * callbacks. Other classes read these statics, so they hold real values only after onCreate has
 * run, and backToFirstActivity depends on context and packageName being set there.
 */
package com.rennoren.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rennoren.framework.util.CacheUtil;

/**
 * 应用基类
 */
public class BaseApplication extends Application {

    /**
     * Empty by default, so request URLs are bare paths until this is assigned.
     */
    public static String serverUrl = "";
    public static String packageName = "";
    public static String wxAppid = "YOUR_WX_APP_ID";

    private static Context context;
    /**
     * Last resumed activity; it is cleared only when that same activity is destroyed, so it may
     * still point to a paused or stopped one.
     */
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        packageName = getPackageName();
        // CacheUtil must be initialised before any cache read, because its preferences field is
        // null until then.
        CacheUtil.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps an older activity that is destroyed after a newer one
                // resumed from clearing the newer reference.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 当前显示的页面
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 清空页面栈，回到启动页
     */
    public static void backToFirstActivity() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // CLEAR_TASK with NEW_TASK discards every activity in the task, and NEW_TASK is required
        // because the application context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
