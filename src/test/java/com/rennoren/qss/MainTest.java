/*
 * Robolectric tests for MainActivity, whose ViewPager holds one MyFragment web page per tab, with
 * radio buttons and badges below it. Each test shares one controller and activity built in
 * startMain, which stores a session id first. The tests find tab fragments by the end of their
 * page URL and drive them through lifecycle calls, tab clicks and bridge calls. They check the
 * JavaScript run in a tab, the tab the pager shows, the badge text, reloads, and the back-key
 * exit.
 */
package com.rennoren.qss;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.fragment.MyFragment;
import com.rennoren.qss.webview.AppJSFunctionImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7, 8, 9 and 30: the main screen's tabs and the tab pages' bridge. */
public class MainTest extends AppTest {

    /**
     * The controller is kept so that tests can pause, resume and recreate the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startMain() {
        // The session id is stored before setup, so MainActivity starts with one in the cache.
        CacheUtil.saveSessionid("s1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private MyFragment tab(String page) {
        // Idling first lets pending fragment transactions attach the tabs. Every attached fragment
        // is cast to MyFragment, and a missing page fails with an AssertionError.
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (((MyFragment) fragment).getWebViewUrl().endsWith(page)) {
                return (MyFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + page);
    }

    private TextView badge(int id) {
        // Takes the parent of the view with the given id and returns that parent's second child as
        // the badge.
        return (TextView) ((ViewGroup) main.findViewById(id).getParent()).getChildAt(1);
    }

    @Test
    public void tabsSwitchReloadAndPassClipboard() {
        MyFragment index = tab("/apps/page/index/index.html");
        assertEquals(APP + "/apps/page/index/index.html", index.x5WebView.getUrl());
        // a page went back with data while this one is still loading: the call waits for the page
        CacheUtil.saveNextPageData("{\"call_function\":\"refresh\",\"data\":{\"id\":1}}");
        // The resume comes before the page reports loaded. The test shows the call is held until
        // loaded(), and then the data object is passed as the function's argument.
        controller.pause().resume();
        loaded(index.x5WebView);
        assertEquals("javascript:refresh({\"id\":1})", lastJs(index.x5WebView));
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "hello"));
        // On resume, plain clipboard text goes to clipboardCallback as a double-quoted string.
        controller.pause().resume();
        assertEquals("javascript:clipboardCallback(\"hello\")", lastJs(index.x5WebView));

        RadioButton rb2 = main.findViewById(R.id.rb2);
        // The selected tab switches the pager to item 1, and its label takes mainColor while the
        // others take secondColor.
        rb2.performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.mainColor), rb2.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.secondColor), ((RadioButton) main.findViewById(R.id.rb1)).getCurrentTextColor());
        MyFragment mall = tab("/apps/page/mall/mall.html");
        // Counting the click that selected the tab, the fifth click in a row on the same tab
        // reloads it. Clicks two to four do not.
        for (int i = 0; i < 3; i++) {
            rb2.performClick();
        }
        assertEquals(0, web(mall.x5WebView).getReloadInvocations());
        rb2.performClick();
        assertEquals(1, web(mall.x5WebView).getReloadInvocations());
        // Switching away and back starts the count again, so four clicks leave the reload count at
        // 1.
        main.findViewById(R.id.rb1).performClick();
        main.findViewById(R.id.rb2).performClick();
        for (int i = 0; i < 3; i++) {
            rb2.performClick();
        }
        assertEquals(1, web(mall.x5WebView).getReloadInvocations());

        // the system recreates the screen: each tab comes back with its own page
        main = controller.recreate().get();
        assertEquals(APP + "/apps/page/mall/mall.html", tab("/apps/page/mall/mall.html").x5WebView.getUrl());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back is consumed with 再按一次退出程序 (press again to exit). The second is not
        // consumed and sends the user to the home screen.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertTrue(next(main).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void bridgeSetsBadgesAndChangesTab() {
        MyFragment index = tab("/apps/page/index/index.html");
        loaded(index.x5WebView);
        // Counts above 99 show as 99+. Without an index, the badge is the first one. The index is
        // read from a string, so "2" selects the third badge, and a count of 0 hides it.
        js(index.x5WebView, "setBadge", "{\"num\":120}");
        assertEquals("99+", badge(R.id.badge1).getText().toString());
        assertEquals(View.VISIBLE, badge(R.id.badge1).getVisibility());
        js(index.x5WebView, "setBadge", "{\"num\":7,\"index\":\"2\"}");
        assertEquals("7", badge(R.id.badge3).getText().toString());
        js(index.x5WebView, "setBadge", "{\"num\":0,\"index\":\"2\"}");
        assertEquals(View.GONE, badge(R.id.badge3).getVisibility());

        // The first changeTab only moves the pager, since the task page is not loaded yet. The
        // second call, made after loading, runs init with the param object.
        js(index.x5WebView, "changeTab", "{\"index\":3,\"param\":\"p\"}");
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        MyFragment task = tab("/apps/page/task/task.html");
        loaded(task.x5WebView);
        js(index.x5WebView, "changeTab", "{\"index\":3,\"param\":\"p\"}");
        assertEquals("javascript:init({\"param\":\"p\"})", lastJs(task.x5WebView));
        // An empty object falls back to tab 0 and calls init with no arguments.
        js(index.x5WebView, "changeTab", "{}");
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("javascript:init()", lastJs(index.x5WebView));
    }

    @Test
    public void bridgeScanReloadBackMainHideLoading() throws InterruptedException {
        MyFragment index = tab("/apps/page/index/index.html");
        loaded(index.x5WebView);
        js(index.x5WebView, "scan");
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        // Here the scan result reaches the tab as a double-quoted string, unlike the single-quoted
        // form used on the page screen.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "code-1"));
        assertEquals("javascript:scanCallback(\"code-1\")", lastJs(index.x5WebView));

        // the page's script calls the bridge on a thread of its own; the web view is touched on the UI thread
        Thread bridgeThread = new Thread(((AppJSFunctionImpl) web(index.x5WebView).getJavascriptInterface("Android"))::reload);
        // The reload is not made on the calling thread; it runs only when idle() drains the main
        // looper.
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(0, web(index.x5WebView).getReloadInvocations());
        idle();
        assertEquals(1, web(index.x5WebView).getReloadInvocations());
        // backMain starts MainActivity again, and hideLoading hides the fragment's loading view.
        js(index.x5WebView, "backMain");
        assertEquals(MainActivity.class.getName(), next(main).getComponent().getClassName());
        View loading = index.getView().findViewById(R.id.loadingView);
        loading.setVisibility(View.VISIBLE);
        js(index.x5WebView, "hideLoading");
        assertEquals(View.GONE, loading.getVisibility());
    }
}
