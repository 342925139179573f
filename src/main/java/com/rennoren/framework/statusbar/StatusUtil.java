/*
 * Sets the status bar colour and the system UI flags of an activity's window.
 */
package com.rennoren.framework.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置
 */
public class StatusUtil {

    /**
     * 设置状态栏颜色，不能设置状态栏文字颜色的系统使用备用颜色
     */
    public static void setUseStatusBarColor(Activity activity, int color, int fallbackColor) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and system bar backgrounds drawn, otherwise
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Dark status bar icons need API 23 (M), so earlier versions get fallbackColor instead.
        window.setStatusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? color : fallbackColor);
    }

    /**
     * @param isTransparent 内容是否延伸到状态栏下
     * @param isBlack       状态栏文字是否为黑色
     */
    public static void setSystemStatus(Activity activity, boolean isTransparent, boolean isBlack) {
        // LAYOUT_STABLE keeps content insets fixed, and the flags replace any earlier system UI
        // visibility rather than adding to it.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isTransparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // LIGHT_STATUS_BAR exists only from M, so isBlack is ignored on older versions.
        if (isBlack && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
