package com.rennoren.qss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.NetUtil;
import com.rennoren.framework.webview.BaseWebViewActivity;
import com.rennoren.framework.webview.BaseWebViewFragment;
import com.rennoren.qss.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric as the host runs the app as Android does. The Application from the
 * manifest starts, then SplashActivity from the launcher intent (or from the link given as
 * -Dstart.link), and each screen it leads to is started in turn and printed with the URL its web
 * view loads. -Dstart.sid stands for a session that an earlier run left in the app's storage.
 * Run: mvn -q test -Dtest=StartApp [-Dstart.sid=...] [-Dstart.link=qss://open?url=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String sid = System.getProperty("start.sid");
        if (sid != null && !sid.isEmpty()) {
            CacheUtil.saveSessionid(sid);
        }
        System.out.println("app server " + MyApplication.appUrl + (NetUtil.ping() ? " answers" : " does not answer"));
        String link = System.getProperty("start.link");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        intent.setClass(MyApplication.getInstance(), SplashActivity.class);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        for (int screens = 0; activity != null && screens < 6; screens++) {
            System.out.println("screen: " + activity.getClass().getSimpleName() + urls(activity));
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null || next.getComponent() == null ? null : start(next);
        }
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urls(Activity activity) {
        StringBuilder urls = new StringBuilder();
        if (activity instanceof BaseWebViewActivity) {
            urls.append(" loads ").append(((BaseWebViewActivity) activity).x5WebView.getUrl());
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseWebViewFragment && ((BaseWebViewFragment) fragment).x5WebView != null) {
                    urls.append("\n  tab loads ").append(((BaseWebViewFragment) fragment).x5WebView.getUrl());
                }
            }
        }
        return urls.toString();
    }
}
