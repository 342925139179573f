/*
 * Opens a target URL through the Kepler SDK and reacts to its status codes, and initializes the
 * SDK at startup. Construct an instance with an activity and URL, then call open. Status callbacks
 * are posted to a Handler created in the constructor, so they run on the constructing thread.
 * Depending on the code, a toast is shown, the URL opens in a browser, or nothing happens.
 */
package com.rennoren.qss.util;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.rennoren.framework.util.LogUtil;
import com.rennoren.framework.webview.WebViewUtil;
import com.rennoren.qss.MyApplication;
import com.jd.kepler.res.ApkResources;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.IOaidCallBck;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.Listener.OpenSchemeCallback;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import org.json.JSONException;

public class JDUtil {

    private Activity activity;
    private String url;

    public JDUtil(Activity activity, String targetUrl) {
        this.activity = activity;
        this.url = targetUrl;
        // new Handler() binds to the current thread's Looper, so the constructor must run on a
        // thread that has one, normally the main thread.
        mHandler = new Handler();
    }

    public void open() {
        KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
        try {
            // The last argument is passed as 0. A JSONException from the SDK is only printed, so
            // open fails silently.
            KeplerApiManager.getWebViewService().openAppWebViewPage(activity, url, keplerAttachParameter, mOpenAppAction, 0, new OpenSchemeCallback() {
                @Override
                public void callback(String scheme) {
                    LogUtil.e("openAppWebViewPage 返回结果Scheme callback：" + scheme);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler mHandler;

    /**
     * Receives the SDK's status and a URL, and hands them to mHandler so toasts and browser
     * launches run on the handler's thread.
     */
    OpenAppAction mOpenAppAction = new OpenAppAction() {
        @Override
        public void onStatus(final int status, final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        // Status 0 and any unlisted code produce no visible reaction.
                        case 0:
                            break;
                        case 2:
                            Toast.makeText(activity,
                                    "呼起协议异常 ,code=" + status, Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            // Statuses 3 and 4 both fall back to the system browser, using the URL
                            // the SDK reports rather than the field.
                            WebViewUtil.openBrowser(activity, url);
                            break;
                        case 4:
                            WebViewUtil.openBrowser(activity, url);
                            break;
                        case 5:
                            Toast.makeText(activity,
                                    "缺少依赖文件，请检查libs文件夹中文件完整性，重新进行集成", Toast.LENGTH_SHORT).show();
                            break;
                        case -1100:
                            // The network-check message comes from the SDK's own resources, with
                            // the code and URL appended.
                            Toast.makeText(activity,
                                    ApkResources.getSingleton().getString("kepler_check_net") + " ,code=" + status + " ,url=" + url, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * Starts asynchronous SDK setup against the application instance. Success and failure are only
     * logged, so callers cannot tell whether it finished.
     */
    public static void init(){
        String keplerAppKey = "YOUR_KEPLER_APP_KEY";
        String keplerSecretKey = "YOUR_KEPLER_SECRET_KEY";
        KeplerApiManager.asyncInitSdk(MyApplication.getInstance(), keplerAppKey, keplerSecretKey, "", new IOaidCallBck() {
                    @Override
                    public String getOaid() {
                        return "";
                    }
                },
                new AsyncInitListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.e("KeplerApiManager onSuccess");
                    }

                    @Override
                    public void onFailure() {
                        LogUtil.e("KeplerApiManager onFailure");
                    }
                });
    }
}
