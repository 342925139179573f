/*
 * Robolectric tests for HtmlActivity, the screen that shows one web page in an X5 WebView. Most
 * tests follow one path: start the activity on a page URL, mark the page loaded, call a bridge
 * method by name with a JSON argument, then check the JavaScript the activity evaluates, the
 * activity it starts, or the views it shows or hides. The tests cover loading and error views,
 * link routing, the noback flag, and the lt value appended to user pages. They also cover scan and
 * Alipay results fed back through onActivityResult, and data handed from a closing page to the
 * page below it on resume.
 */
package com.rennoren.qss;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.RealActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 19 and 28: the page screen, Alipay, and going back with data for the page before. */
public class HtmlTest extends AppTest {

    /**
     * A plain page with no query string. It serves as the start URL and, in the first test, as the
     * link that must not leave the current screen.
     */
    private static final String GOODS = APP + "/apps/page/mall/goods.html";

    /**
     * The client callbacks take the platform android.webkit.WebView, so this unwraps the view the
     * X5 WebView holds through getView() and casts it.
     */
    private static android.webkit.WebView view(WebView x5WebView) {
        return (android.webkit.WebView) x5WebView.getView();
    }

    @Test
    public void pageShowsLoadingAndRoutesLinks() {
        HtmlActivity html = start(HtmlActivity.class, GOODS);
        assertEquals(GOODS, html.x5WebView.getUrl());
        View loading = html.findViewById(R.id.loadingView);
        // onPageStarted shows the loading view, and progress 100 from the chrome client hides it
        // again.
        web(html.x5WebView).getWebViewClient().onPageStarted(view(html.x5WebView), GOODS, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        web(html.x5WebView).getWebChromeClient().onProgressChanged(view(html.x5WebView), 100);
        assertEquals(View.GONE, loading.getVisibility());

        // route reports whether the activity took over the link. A different page opens in a new
        // HtmlActivity carrying the URL in htmlUrl. The page already shown returns false and
        // starts nothing.
        assertTrue(route(html.x5WebView, APP + "/apps/page/mall/cart.html"));
        Intent next = next(html);
        assertEquals(HtmlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(APP + "/apps/page/mall/cart.html", next.getStringExtra("htmlUrl"));
        assertFalse(route(html.x5WebView, GOODS));
        assertNull(next(html));
        // The permission is not granted here, so a tel: link only requests CALL_PHONE.
        route(html.x5WebView, "tel:10086");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(html).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void nobackBlocksBackAndSwipeAndUserPagesGetLt() {
        HtmlActivity html = start(HtmlActivity.class, APP + "/apps/page/pay/pay.html?noback=1");
        // True means the back key was consumed, and the activity must not finish on a noback page.
        assertTrue(html.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        long now = SystemClock.uptimeMillis();
        // A press at x=1 and a release at x=1000 on the same row 100 ms later form a rightward
        // swipe from the left edge. It finishes the plain page but not the noback one.
        html.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 100, 0));
        html.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1000, 100, 0));
        assertFalse(html.isFinishing());
        HtmlActivity swiped = start(HtmlActivity.class, GOODS);
        swiped.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 100, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1000, 100, 0));
        assertTrue(swiped.isFinishing());

        // The lt value must be one or more whole blocks of 32 lowercase hex digits. For example,
        // 64 hex digits match as two blocks, and 40 do not match.
        String lt = "lt=([0-9a-f]{32})+";
        String adduser = APP + "/apps/page/user/adduser.html";
        // It is joined with ? when the URL has no query, and with & after an existing one such as
        // id=3. Pages outside /user/ keep their URL unchanged.
        assertTrue(start(HtmlActivity.class, adduser).x5WebView.getUrl().matches(".*/adduser\\.html\\?" + lt));
        assertTrue(start(HtmlActivity.class, adduser + "?id=3").x5WebView.getUrl().matches(".*/adduser\\.html\\?id=3&" + lt));
        assertEquals(GOODS + "?id=3", start(HtmlActivity.class, GOODS + "?id=3").x5WebView.getUrl());
    }

    @Test
    public void slowPageReloadsAndErrorViewRetries() throws InterruptedException {
        HtmlActivity html = start(HtmlActivity.class, GOODS);
        web(html.x5WebView).getWebViewClient().onPageStarted(view(html.x5WebView), GOODS, null);
        // The wait is a real sleep followed by idle(). The reload is expected once five and a half
        // seconds of wall time pass after onPageStarted with no progress callback.
        Thread.sleep(5500);
        idle();
        assertEquals(1, web(html.x5WebView).getReloadInvocations());

        // An error report shows the retry view, and clicking it reloads the page, bringing the
        // count to 2.
        web(html.x5WebView).getWebViewClient().onReceivedError(view(html.x5WebView), -2, "offline", GOODS);
        View errRL = html.findViewById(R.id.errRL);
        assertEquals(View.VISIBLE, errRL.getVisibility());
        errRL.performClick();
        assertEquals(2, web(html.x5WebView).getReloadInvocations());
        // The title 网页无法打開 (page cannot be opened) keeps the error view up. Any other title shows
        // the 加载中请稍候... (loading, please wait) toast and hides the view after three seconds of
        // looper time.
        web(html.x5WebView).getWebChromeClient().onReceivedTitle(view(html.x5WebView), "网页无法打开");
        assertEquals(View.VISIBLE, errRL.getVisibility());
        web(html.x5WebView).getWebChromeClient().onReceivedTitle(view(html.x5WebView), "商品");
        assertEquals("加载中请稍候...", toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, errRL.getVisibility());
    }

    @Test
    public void scanResultIsPassedAsAnEscapedString() {
        HtmlActivity html = start(HtmlActivity.class, GOODS);
        loaded(html.x5WebView);
        js(html.x5WebView, "scan");
        Intent scan = shadowOf(html).getNextStartedActivityForResult().intent;
        // Quotes and newlines in the scan result are escaped inside a single-quoted JS literal.
        // For example, it's\n');alert(1)// becomes it\'s\n\');alert(1)//, so the text cannot close
        // the string.
        shadowOf(html).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "it's\n');alert(1)//"));
        assertEquals("javascript:scanCallback('it\\'s\\n\\');alert(1)//')", lastJs(html.x5WebView));
    }

    @Test
    public void bridgeAlipayAndAlipayRealCallBack() {
        HtmlActivity html = start(HtmlActivity.class, GOODS);
        loaded(html.x5WebView);
        js(html.x5WebView, "alipay", "{\"orderInfo\":\"app_id=1&biz_content=x\"}");
        // The Alipay result arrives asynchronously, so the test polls for the callback. Here the
        // payment ends as code 5000 with 未知原因取消 (cancelled for unknown reason).
        await(() -> String.valueOf(web(html.x5WebView).getLastEvaluatedJavascript()).startsWith("javascript:alipayCallback("));
        assertEquals("javascript:alipayCallback({\"msg\":\"未知原因取消\",\"code\":5000})", lastJs(html.x5WebView));

        // alipayReal starts RealActivity for a result, passing authInfo from the JSON. A cancelled
        // result reports to alipayCallback, not alipayRealCallback.
        js(html.x5WebView, "alipayReal", "{\"authInfo\":\"apiname=auth\"}");
        Intent realIntent = shadowOf(html).getNextStartedActivityForResult().intent;
        assertEquals("apiname=auth", realIntent.getStringExtra("authInfo"));
        shadowOf(html).receiveResult(realIntent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:alipayCallback({\"msg\":\"未知原因取消\",\"code\":5000})", lastJs(html.x5WebView));
        // RealActivity finishes on its own. Passing its result code and intent back yields
        // alipayRealCallback with a non-empty resultStatus.
        RealActivity real = Robolectric.buildActivity(RealActivity.class, realIntent).setup().get();
        await(real::isFinishing);
        shadowOf(html).receiveResult(realIntent, shadowOf(real).getResultCode(), shadowOf(real).getResultIntent());
        assertTrue(lastJs(html.x5WebView), lastJs(html.x5WebView).matches("javascript:alipayRealCallback\\(\\{.*\"resultStatus\":\".+\".*\\}\\)"));
    }

    @Test
    public void goBackRunsCallFunctionOnThePageBefore() {
        // The first page is kept as a controller so that it can be paused and resumed after the
        // second page closes.
        ActivityController<HtmlActivity> first = Robolectric.buildActivity(HtmlActivity.class,
                new Intent().putExtra("htmlUrl", GOODS)).setup();
        loaded(first.get().x5WebView);
        HtmlActivity second = start(HtmlActivity.class, APP + "/apps/page/mall/cart.html");
        loaded(second.x5WebView);
        // goBack stores the call_function for the page below and finishes. On resume the first
        // page runs refreshCart() with no arguments and clears the stored data.
        js(second.x5WebView, "goBack", "{\"call_function\":\"refreshCart\"}");
        assertTrue(second.isFinishing());
        first.pause().resume();
        assertEquals("javascript:refreshCart()", lastJs(first.get().x5WebView));
        assertNull(CacheUtil.getNextPageData());

        // The plain back bridge call finishes the page.
        js(first.get().x5WebView, "back");
        assertTrue(first.get().isFinishing());
    }
}
