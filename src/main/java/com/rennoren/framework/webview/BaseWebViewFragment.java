/*
 * Shows a web page in a WebView inside a fragment and connects it to native code in both
 * directions. onCreateView inflates the layout. initWebView then wires the error overlay, applies
 * the shared WebViewUtil settings, loads the URL from getWebViewUrl and exposes the subclass's
 * getJSFunction object to page scripts as "Android". The page callbacks toggle isFinished, and
 * callJS runs script only while it is true. A call flagged to wait is parked in CacheUtil under
 * "script_" plus htmlUrl and replayed once onPageFinished fires. onResume and onActivityResult
 * feed data from other screens back into the page as script calls.
 */
package com.rennoren.framework.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.R;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.util.NetUtil;
import com.rennoren.framework.util.ScanUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * 浏览框
 */
public abstract class BaseWebViewFragment extends Fragment implements WebViewInterface, WebViewClientInterface, WebChromeClientInterface {

    /**
     * Set from getWebViewUrl in initWebView, and also part of the cache key, so a parked script
     * belongs to one page URL.
     */
    public String htmlUrl = "";
    public WebView x5WebView;

    RelativeLayout errRL;
    /**
     * Set by onReceivedError and cleared in onReceivedTitle once the network is back, so the
     * recovery toast and the overlay hiding happen once per error.
     */
    boolean isNetError = false;

    protected final static int CALL_PHONE_CODE = 2;
    protected final static int READ_EXTERNAL_STORAGE_CODE = 3;
    protected final static int WRITE_EXTERNAL_STORAGE_CODE = 1;
    protected final static int CAMERA = 4;

    /**
     * Gate for every callJS overload: true from onPageFinished until the next onPageStarted.
     */
    public boolean isFinished = false;

    FragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_html, null);
        activity = getActivity();
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);

        initWebView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (x5WebView != null) {
            // Data left by a page that closed itself through the bridge's goBack, shaped like
            // {"call_function":"refresh","data":{"id":5}}. That example runs refresh({"id":5}),
            // and without "data" it runs refresh().
            String extra = CacheUtil.getNextPageData();
            if (extra != null) {
                JSONObject json = JSON.parseObject(extra);
                String funcName = json.getString("call_function");
                String data = json.containsKey("data") ? JSON.toJSONString(json.get("data")) : "";
                // Removed before the call so the data is replayed on one resume only, not on every
                // later resume.
                CacheUtil.removeNextPageData();
                // Passes true so that, if the page is still loading, the call is parked and runs
                // after onPageFinished.
                callJS(funcName + "(" + data + ")", true);
            }
        }
    }

    protected void initWebView(View contentView) {
        x5WebView = contentView.findViewById(R.id.x5WebView);
        errRL = contentView.findViewById(R.id.errRL);
        // Tapping the error overlay reloads only when the network is available, otherwise it shows
        // a toast. The overlay itself is hidden later in onReceivedTitle.
        errRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetUtil.isAvailable(activity)) {
                    x5WebView.reload();
                } else {
                    MessageUtil.toast("请检查设备网络");
                }
            }
        });
        x5WebView.setBackgroundColor(Color.TRANSPARENT);
        htmlUrl = getWebViewUrl();

        // Passes this fragment for the two callback interfaces it implements, which is how
        // onPageStarted, onPageFinished and the other callbacks here get called.
        WebViewUtil.loadDefaultConfig(x5WebView, activity, this, this);

        x5WebView.loadUrl(htmlUrl);
        x5WebView.addJavascriptInterface(getJSFunction(), "Android");
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // Ignores the one fixed title string checked here. After an error, a title arriving with
        // the network back shows a toast, clears the flag and hides the overlay 2500 ms later.
        if (!"网页无法打开".equals(title)) {
            if (isNetError && NetUtil.isAvailable(activity)) {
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
        // isFinished is still true from the previous load at this point, so started() reaches the
        // old page. On the very first load it is dropped.
        callJS("started()");
        isFinished = false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Set before calling finished() so that this call and the replay below pass the isFinished
        // gate.
        isFinished = true;
        callJS("finished()");
        // Replays the one script parked by callJS(..., true) for this URL and removes it, so it
        // runs once.
        String cacheKey = "script_" + htmlUrl;
        String jsString = CacheUtil.getString(cacheKey);
        if (jsString != null) {
            CacheUtil.remove(cacheKey);
            callJS(jsString);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        isNetError = true;
        errRL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
    }

    /**
     * evaluateJavascript is posted to the UI thread, so callers on other threads (such as bridge
     * calls) can use it. The result is discarded. While the page is loading, a flagged call is
     * stored under "script_" plus htmlUrl and replayed by onPageFinished; an unflagged call is
     * dropped.
     */
    public void callJS(final String jsFunction, boolean isJSAddCallback) {
        if (isFinished) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    x5WebView.evaluateJavascript("javascript:" + jsFunction, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            });
        } else {
            if (isJSAddCallback) {
                CacheUtil.setString("script_" + htmlUrl, jsFunction);
            }
        }
    }

    /**
     * Same as above with no parking: before onPageFinished the call is simply dropped.
     */
    public void callJS(final String jsFunction) {
        if (isFinished) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    x5WebView.evaluateJavascript("javascript:" + jsFunction, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Passes the result to callBack. If the page has not finished, nothing runs and callBack is
     * never invoked.
     */
    public void callJS(final String jsFunction, final ValueCallback<String> callBack) {
        if (isFinished) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    x5WebView.evaluateJavascript("javascript:" + jsFunction, callBack);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * telNumber goes straight to Uri.parse, so it must already be a URI such as "tel:123". Without
     * CALL_PHONE the method only requests the permission and does not place the call, and the
     * result is true either way.
     */
    protected boolean openTel(String telNumber) {
        Intent it = new Intent(Intent.ACTION_CALL, Uri.parse(telNumber));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 检测APP是否被授予权限，True表示没有被授予权限，False表示已授予权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_CODE);
            return true;
        } else {
            startActivity(it);
            return true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (x5WebView != null) {
            // Tells the page to tear down when the fragment stops. Like any callJS call, it runs
            // only if the page has finished loading.
            callJS("deinit()");
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    if (data != null) {
                        // The escaping must replace backslashes first, or the backslashes added
                        // for quotes would be doubled again. For example, it's becomes it\'s
                        // inside the single-quoted argument.
                        String scanRet = ScanUtil.getScanContent(data);
                        if (scanRet != null) {
                            // 转义扫码内容，避免其被当作脚本执行
                            scanRet = scanRet.replace("\\", "\\\\").replace("'", "\\'")
                                    .replace("\n", "\\n").replace("\r", "\\r")
                                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                        }
                        callJS("scanCallback('" + scanRet + "')");
                    }
                    break;
            }
        }
    }

    @Override
    public boolean isMain() {
        return false;
    }

    @Override
    public boolean isOpenNewPage(WebView webView, String url) {
        // Returns true for every URL; subclasses override it to change this.
        return true;
    }

    /**
     * Supplies the object that initWebView registers for page scripts under the name "Android".
     */
    public abstract JSFunctionInterface getJSFunction();
}
