/*
 * Generic screen that shows one web page from the "htmlUrl" extra. It opens most links the page
 * navigates to as new instances of itself, while tel: links are handed to openTel. It shows a
 * loading indicator and runs a five-second watchdog that reloads a page still below 100% progress.
 * The watchdog's timer thread reports to a main-thread Handler, and onPageFinished cancels it.
 * Results from started activities and from WeChat payment are passed back to the page as
 * JavaScript calls.
 */
package com.rennoren.qss.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.rennoren.framework.util.JSONUtil;
import com.rennoren.framework.util.LogUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.util.WXUtil;
import com.rennoren.framework.webview.BaseWebViewActivity;
import com.rennoren.framework.webview.JSFunctionInterface;
import com.rennoren.qss.R;
import com.rennoren.qss.util.ApiUtil;
import com.rennoren.qss.webview.AppJSFunctionImpl;
import com.tencent.smtt.sdk.WebView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HtmlActivity extends BaseWebViewActivity {
    /**
     * Counts watchdog reloads over the life of this activity and is not reset when a page finally
     * loads.
     */
    private int retryCount = 0;
    private static final int REQUEST_CODE_REAL = 1000;
    private AVLoadingIndicatorView loadingView;
    private Timer mTimer;
    private final static long TIME_OUT = 5 * 1000;
    /**
     * A Handler message code; it is unrelated to the 1002 request code in onActivityResult.
     */
    private final static int MSG_PAGE_TIMEOUT = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView () {
        loadingView = findViewById(R.id.loadingView);
        loadingView.setIndicator("BallClipRotateMultipleIndicator");
        loadingView.setIndicatorColor(getResources().getColor(R.color.mainColor));
    }

    @Override
    public String getWebViewUrl() {
        // The extra overwrites the inherited htmlUrl, and that field keeps the plain URL even when
        // an lt parameter is appended to the returned value.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            htmlUrl = bundle.getString("htmlUrl");
        }

        // A "noback" anywhere in the URL turns off swipe-back here and, in onKeyUp, the back key.
        if (htmlUrl != null && htmlUrl.indexOf("noback") != -1) {
            setSwipeBackEnable(false);
        }

        if (htmlUrl != null && (htmlUrl.indexOf("adduser.html") != -1
                    || htmlUrl.indexOf("changeuser.html") != -1
                    || htmlUrl.indexOf("addregister.html") != -1)) {

            // The lt value is appended with the correct separator: ".../changeuser.html" becomes
            // ".../changeuser.html?lt=X" and ".../adduser.html?a=1" becomes
            // ".../adduser.html?a=1&lt=X".
            String lt = ApiUtil.getLt(x5WebView);
            if (htmlUrl.indexOf("?") == -1) {
                return htmlUrl + "?lt=" + lt;
            } else {
                return htmlUrl + "&lt=" + lt;
            }
        }
        return htmlUrl;
    }

    @Override
    public JSFunctionInterface getJSFunction() {
        return new JSFunctionImpl(this);
    }

    @Override
    public boolean isOpenNewPage(WebView webview, String url) {
        // Navigation to the current page's own URL, or to any URL containing "noopennewpage",
        // stays in this WebView; everything else is handled outside it.
        if (!url.equals(htmlUrl) && url.indexOf("noopennewpage") == -1) {
            if (url.indexOf("tel:") != -1) {
                openTel(url);
            } else if (url.indexOf("login.html") != -1) {
                // A login.html link starts LoginActivity only when the current page is the bundled
                // test page; from any other page the link is swallowed and nothing opens.
                if (htmlUrl.equals("file:///android_asset/webtest/index.html")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("htmlUrl", url);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("htmlUrl", url);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }

            // Returning true stops the WebView from loading the URL itself, since it has been
            // handed to another screen or to openTel.
            return true;
        } else {
            // The URL is loaded explicitly and false is returned as well, which lets the engine
            // continue the same navigation.
            webview.loadUrl(url);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is sent to a page function only on RESULT_OK; a cancelled activity produces
        // no callback at all.
        switch (requestCode) {
            case 1002: { //视频
                if (resultCode == RESULT_OK) {
                    String fileId = data.getStringExtra("result");
                    // The file id is placed inside single quotes in the script, so it is passed as
                    // a JS string literal.
                    callJS("uploadVideoCallbackAndroid('" + fileId + "')");
                }

                break;
            }
            case REQUEST_CODE_REAL: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The "result" extra is expected to be a String map; it is converted to a JSON
                    // object literal and passed as the argument.
                    Map<String, String> params = (Map<String, String>) bundle.get("result");
                    callJS("alipayRealCallback(" + JSONUtil.map2Json(params) + ")");
                }
            }
        }
    }

    //广播，接收微信支付结果
    private BroadcastReceiver wxpayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,  Intent intent) {
            // Only logs the action and the "errno" extra, which reads as -1 when absent.
            LogUtil.e("wxpay receiver action=" + intent.getAction() + ",errno=" + intent.getIntExtra("errno", -1));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the payment result reaches the page once the user returns
        // from the WeChat app; the value returned by resetPayState becomes the JS argument.
        if (WXUtil.needCallback()) {
            callJS("wxpayCallback(" + WXUtil.resetPayState() + ")");
        }
    }

    //当前网页链接访问
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // The loading indicator appears on every page start and is hidden in onProgressChanged at
        // 100.
        loadingView.show();

        // 计划任务
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Any earlier timer was cancelled just above, so only the latest page start can fire a
        // timeout.
        final Timer timer = new Timer();
        mTimer = timer;
        TimerTask timeouttask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the timeout is posted to mHandler
                // to reach the main thread, and the timer then stops itself after its single run.
                Message msg = new Message();
                msg.what = MSG_PAGE_TIMEOUT;
                mHandler.sendMessage(msg);
                timer.cancel();
                timer.purge();
            }
        };
        timer.schedule(timeouttask, TIME_OUT);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if(newProgress == 100){
            loadingView.hide();
        }
    }
    /**
     * 访问网页结束
     *
     * @param view
     * @param url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Cancelling here keeps the watchdog from reloading a page that finished within the five
        // seconds.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer.purge();
        }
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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On a "noback" page the back key release is consumed, so this screen does not close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (htmlUrl != null && htmlUrl.indexOf("noback") != -1) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAGE_TIMEOUT) {
                // Reloading fires onPageStarted again, which arms a new five-second timer; a
                // stalled page is therefore retried every five seconds. The first two timeouts
                // reload silently, and the third and later ones also show a toast.
                if (x5WebView != null && x5WebView.getProgress() < 100) {
                    retryCount++;
                    if (retryCount >= 3) {
                        MessageUtil.toast("网络超时,重新加载中...");
                    }
                    x5WebView.reload();
                }
            }
        }
    };

    /**
     * js交互实现类
     */
    class JSFunctionImpl extends AppJSFunctionImpl {

        /**
         * x5WebView is read from the outer activity when this object is constructed, so it gets
         * whatever the base class has assigned by then.
         */
        public JSFunctionImpl(Activity activity) {
            super(activity, x5WebView);
        }
    }
}
