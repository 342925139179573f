/*
 * Hosts one tab of the main screen as an X5 web page picked by the tab index, with a loading
 * spinner, a page-load watchdog and a staleness reload. onCreateView keeps one root view for
 * reuse, and onDestroyView detaches it from its parent so it can be attached again. onPageStarted
 * shows the spinner and schedules a 5-second timer that posts to mHandler, which reloads if
 * progress is still below 100. onPageFinished cancels that timer, and progress 100 hides the
 * spinner. onStop and onResume share last_show_timestamp, and pages call back through
 * JSFunctionImpl to MainActivity.
 */
package com.rennoren.qss.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.webview.BaseWebViewFragment;
import com.rennoren.framework.webview.JSFunctionInterface;
import com.rennoren.qss.MyApplication;
import com.rennoren.qss.R;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.webview.AppJSFunctionImpl;
import com.tencent.smtt.sdk.WebView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Timer;
import java.util.TimerTask;

public class MyFragment extends BaseWebViewFragment {

    /**
     * Message code that the timer posts to mHandler to signal that the page took too long.
     */
    private static final int MSG_PAGE_TIMEOUT = 1002;
    /**
     * Watchdog delay in milliseconds: the page gets 5 seconds before the progress check runs.
     */
    private static final long TIME_OUT = 5000;

    private AVLoadingIndicatorView loadingView;
    /**
     * Tab position: it picks the URL, the refresh interval (3 and 4 are short), and the default
     * badge slot in setBadge.
     */
    private int index;

    private View rootView;


    public MyFragment() {
    }

    public MyFragment(int index){
        this.index=index;
        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment that the system recreates gets its tab back from its arguments.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
        // The view is inflated only once, so the loaded page survives when the fragment is
        // recreated. This works together with onDestroyView detaching it.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        if (loadingView == null) {
            loadingView = rootView.findViewById(R.id.loadingView);
            loadingView.setIndicator("BallClipRotateMultipleIndicator");
            loadingView.setIndicatorColor(getResources().getColor(R.color.mainColor));
        }
        // Stamps the first show so that onResume does not treat the initial -1 as a long absence.
        last_show_timestamp = System.currentTimeMillis();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        long time_now = System.currentTimeMillis();
        // tabs 3 and 4 refresh after 20 minutes away, the others after 2 hours
        boolean need_refresh = (time_now - last_show_timestamp) > (index == 3 || index == 4 ? 1000 * 60 * 20 : 1000 * 60 * 60 * 2);
        if (need_refresh) {
            x5WebView.reload();
        }
        last_show_timestamp = time_now;
    }

    @Override
    public String getWebViewUrl() {
        // Indexes 0 to 3 map to fixed pages, and any other value, including 4, falls through to
        // the my page.
        if (index == 0) {
            return MyApplication.appUrl + "/apps/page/index/index.html";
        } else if (index == 1) {
            return MyApplication.appUrl + "/apps/page/mall/mall.html";
        } else if (index == 2) {
            return MyApplication.appUrl + "/apps/page/topic/topic.html";
        } else if (index == 3) {
            return MyApplication.appUrl + "/apps/page/task/task.html";
        } else {
            return MyApplication.appUrl + "/apps/page/my/my.html";
        }
    }

    /**
     * Counts watchdog reloads over the fragment's lifetime. The toast shows only from the third
     * timeout on.
     */
    private int retryCount = 0;

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        if (loadingView != null) {
            loadingView.show();
        }
        // A fresh timer per page start, in place of the one an earlier start left running, so
        // onPageFinished cancels the latest one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        final Timer timer = new Timer();
        mTimer = timer;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_PAGE_TIMEOUT;
                mHandler.sendMessage(message);
                // The timer fires once, so after posting it cancels and purges itself to release
                // its thread.
                timer.cancel();
                timer.purge();
            }
        };

        timer.schedule(task, TIME_OUT);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAGE_TIMEOUT) {
                // The check runs on the handler's thread, so the reload there does not come from
                // the timer thread. Progress 100 or a missing web view means the load completed
                // and no retry is needed.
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
    private Timer mTimer;
    private long last_show_timestamp = -1;

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        // Only full completion hides the spinner; partial progress leaves it visible.
        if (progress == 100) {
            if (loadingView != null) {
                loadingView.hide();
            }
        }
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        // A null timer means no page has started yet. Cancelling stops the timeout reload for a
        // page that loaded in time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    @Override
    public JSFunctionInterface getJSFunction() {
        return new JSFunctionImpl(getActivity());
    }

    @Override
    public boolean isOpenNewPage(WebView webView, String url) {
        // A URL containing tel: goes to the dialer. Any URL other than this fragment's own htmlUrl
        // opens in a new HtmlActivity, so only the home URL loads in place.
        if (url.indexOf("tel:")!=-1) {
            openTel(url);
            return true;
        } else if (!url.equals(this.htmlUrl)) {
            Intent intent = new Intent(getActivity(), HtmlActivity.class);
            intent.putExtra("htmlUrl", url);
            startActivity(intent);
            return true;
        } else {
            webView.loadUrl(url);
            return false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Recording the time of leaving makes the next onResume measure how long the tab was
        // hidden.
        last_show_timestamp = System.currentTimeMillis();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the kept root from its old parent is required, because a view with a parent
        // cannot be returned again from onCreateView.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    /**
     * JavaScript bridge bound to this fragment's web view. The bridge methods run off the UI
     * thread, so UI work is posted with runOnUiThread.
     */
    class JSFunctionImpl extends AppJSFunctionImpl {
        public JSFunctionImpl(Activity activity) {
            super(activity, x5WebView);
        }
        @JavascriptInterface
        public void hideLoading(){
            if(loadingView!=null){
                loadingView.hide();
            }
        }
        @JavascriptInterface
        public void setBadge(String p){
            // Expects JSON such as {"num":3,"index":"2"}. Without index the badge goes to this
            // fragment's own tab; otherwise the string is parsed as the tab number.
            JSONObject jsonObject=JSONObject.parseObject(p);
            final int num=jsonObject.getIntValue("num");
            final String index=jsonObject.getString("index");
            getActivity().runOnUiThread(()->{
                        if(index==null) {
                            ((MainActivity) getActivity()).setBadge(MyFragment.this.index, num);
                        }else{
                            ((MainActivity) getActivity()).setBadge(Integer.parseInt(index), num);
                        }
            });
        }
        @JavascriptInterface
        public void changeTab(String p){
            JSONObject jsonObject=JSONObject.parseObject(p);
            // A missing index reads as 0 through getIntValue, so an empty payload switches to the
            // first tab.
            final int index=jsonObject.getIntValue("index");
            final String param=jsonObject.getString("param");
            getActivity().runOnUiThread(()->{
                ((MainActivity) getActivity()).changeTab(index,param);
            });
        }
    }
}
