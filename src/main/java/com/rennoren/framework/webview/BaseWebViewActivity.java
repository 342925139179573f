/*
 * Base screen that hosts a web view on a URL supplied by the subclass, shows a retry panel when
 * loading fails, and calls back into the page's script. initWebView wraps the subclass's page
 * callbacks so that isFinished tracks whether the current page has finished loading. It then loads
 * the URL and injects the script bridge under the name Android. callJS runs script only while
 * isFinished is true, so calls made during a load are dropped rather than queued. On resume, a
 * next-page payload left in CacheUtil is passed to the page function it names. Scan results are
 * escaped and handed to scanCallback.
 */
package com.rennoren.framework.webview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.R;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.util.NetUtil;
import com.rennoren.framework.util.ScanUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 浏览框页面，BaseWebViewFragment对应的Activity
 */
public abstract class BaseWebViewActivity extends SwipeBackActivity implements WebViewInterface, WebViewClientInterface, WebChromeClientInterface {

    /**
     * Filled from getWebViewUrl in initWebView and empty before that.
     */
    public String htmlUrl = "";
    public WebView x5WebView;

    /**
     * Error panel shown by onReceivedError; tapping it reloads the page only when the network is
     * available.
     */
    RelativeLayout errRL;
    /**
     * Set by a load error and cleared when a later title arrives while the network is up.
     */
    boolean isNetError = false;

    /**
     * Request code passed with the CALL_PHONE permission request in openTel.
     */
    protected final static int CALL_PHONE_CODE = 2;

    /**
     * True from a page's finish until the next page starts; callJS and onResume both depend on it.
     */
    public boolean isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_html);
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The payload is JSON with call_function and an optional data field. It is used only once
        // the page has finished loading; otherwise it stays for a later resume. For example,
        // {"call_function":"refresh","data":{"id":3}} becomes refresh({"id":3}), and without data
        // it becomes refresh().
        String extra = CacheUtil.getNextPageData();
        if (extra != null && isFinished) {
            JSONObject json = JSON.parseObject(extra);
            String funcName = json.getString("call_function");
            String data = json.containsKey("data") ? JSON.toJSONString(json.get("data")) : "";
            // The payload is removed before the call, so it is delivered only once.
            CacheUtil.removeNextPageData();
            callJS(funcName + "(" + data + ")");
        }
    }

    protected void initWebView() {
        x5WebView = findViewById(R.id.x5WebView);
        errRL = findViewById(R.id.errRL);
        errRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetUtil.isAvailable(BaseWebViewActivity.this)) {
                    x5WebView.reload();
                } else {
                    MessageUtil.toast("请检查设备网络");
                }
            }
        });
        x5WebView.setBackgroundColor(Color.TRANSPARENT);
        // The URL must be available as soon as onCreate runs, because initWebView is called from
        // there.
        htmlUrl = getWebViewUrl();

        // 子类重写页面回调时可不调用super，加载状态在这里记录
        WebViewUtil.loadDefaultConfig(x5WebView, this, new WebViewClientInterface() {
            @Override
            public boolean isOpenNewPage(WebView webview, String url) {
                return BaseWebViewActivity.this.isOpenNewPage(webview, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                isFinished = false;
                BaseWebViewActivity.this.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                isFinished = true;
                BaseWebViewActivity.this.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                BaseWebViewActivity.this.onReceivedError(webView, errorCode, description, failingUrl);
            }
        }, this);

        // The object returned by getJSFunction is what page script reaches as Android, so
        // subclasses change the bridge by overriding that method.
        x5WebView.loadUrl(htmlUrl);
        x5WebView.addJavascriptInterface(getJSFunction(), "Android");
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // A title equal to the can't-open text counts as still failing. Any other title after an
        // error, with the network back, hides the error panel 2500 ms later.
        if (!"网页无法打开".equals(title)) {
            if (isNetError && NetUtil.isAvailable(this)) {
                MessageUtil.toast("加载中请稍候...");
                isNetError = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        errRL.setVisibility(View.GONE);
                    }
                }, 2500);
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // isFinished is already true here because the wrapper sets it before delegating, so this
        // finished() call does reach the page.
        callJS("finished()");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Records the error so that onReceivedTitle can recognise the recovery later.
        isNetError = true;
        errRL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
    }

    public void callJS(final String jsFunction) {
        if (isFinished) {
            // Evaluation is posted to the UI thread so callers on other threads can use this
            // method; the script's return value is ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The javascript: prefix is added here, so callers pass only the call
                    // expression, such as finished().
                    x5WebView.evaluateJavascript("javascript:" + jsFunction, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            });
        }
    }

    protected boolean openTel(String telNumber) {
        // The whole argument is parsed as the URI, so callers must include the tel: scheme.
        Intent it = new Intent(Intent.ACTION_CALL, Uri.parse(telNumber));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without CALL_PHONE this only requests the permission with CALL_PHONE_CODE and starts
        // nothing. The method returns true in both cases.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_CODE);
        } else {
            startActivity(it);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1001 that have RESULT_OK and data are read as scan
        // results.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            String scanRet = ScanUtil.getScanContent(data);
            if (scanRet != null) {
                // 转义扫码内容，避免其被当作脚本执行
                scanRet = scanRet.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")
                        .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
            }
            // The escaped text sits inside single quotes: a scan of it's becomes
            // scanCallback('it\'s').
            callJS("scanCallback('" + scanRet + "')");
        }
    }

    @Override
    public boolean isMain() {
        return false;
    }

    @Override
    public boolean isOpenNewPage(WebView webView, String url) {
        // The default answer is true for every URL; subclasses override this to decide per link.
        return true;
    }

    /**
     * @return 注入网页的JS功能对象，默认为通用实现
     */
    public JSFunctionInterface getJSFunction() {
        return new DefaultJSFunctionImpl(this);
    }
}
