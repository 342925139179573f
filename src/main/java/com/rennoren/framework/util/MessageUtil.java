/*
 * Shows toasts and simple alert dialogs. Toasts are posted to the main looper, so they can be
 * requested from any thread.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rennoren.framework.BaseApplication;

/**
 * 提示消息
 */
public class MessageUtil {

    /**
     * 可在任意线程调用
     */
    public static void toast(String text) {
        toast(BaseApplication.getContext(), text);
    }

    public static void toast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context is used so the toast does not depend on the caller's
                // activity staying alive.
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void alert(Activity activity, String title, String message) {
        // A finishing activity is skipped, so no dialog is shown on a window that is going away.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("确定", null)
                    .show();
        }
    }
}
