/*
 * Full-screen login page that always loads the server's login.html with an lt query parameter. It
 * never lets its WebView follow links itself: tel: links go to openTel, index.html opens
 * MainActivity, and any other URL opens in a new HtmlActivity. Swipe-back is disabled and the back
 * key is consumed, so the user can leave only through those links.
 */
package com.rennoren.qss.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.webview.BaseWebViewActivity;
import com.rennoren.framework.webview.JSFunctionInterface;
import com.rennoren.qss.MyApplication;
import com.rennoren.qss.R;
import com.rennoren.qss.util.ApiUtil;
import com.rennoren.qss.webview.AppJSFunctionImpl;
import com.tencent.smtt.sdk.WebView;

public class LoginActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public String getWebViewUrl() {
        // Any "htmlUrl" extra is ignored; for example, the URL passed by HtmlActivity's login
        // branch is replaced by this fixed login page.
        htmlUrl = MyApplication.appUrl + "/apps/page/login/login.html";

        String sessionid = CacheUtil.getSessionid();
        // With a saved session MainActivity is started at once, yet the login URL is still
        // returned and this activity is not finished.
        if (sessionid != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        // The fixed path has no query, so "?" is always the right separator.
        return htmlUrl + "?lt=" + ApiUtil.getLt(x5WebView);
    }

    private void initView() {
        setSwipeBackEnable(false);
    }

    @Override
    public boolean isOpenNewPage(WebView webView, String url) {

        if (url.indexOf("tel:") != -1) {
            openTel(url);
        } else if (url.indexOf("index.html") != -1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else {
            Intent intent = new Intent(this, HtmlActivity.class);
            intent.putExtra("htmlUrl", url);
            startActivity(intent);
        }
        // Always true, so even a same-page URL is opened in another screen rather than in this
        // WebView.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public JSFunctionInterface getJSFunction() {
        return new JSFunctionImpl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //当前网页链接访问
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up back events are consumed, so back neither closes this screen nor
        // steps back in the page's history.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    class JSFunctionImpl extends AppJSFunctionImpl {

        public JSFunctionImpl(Activity activity) {
            super(activity, x5WebView);
        }
    }
}
