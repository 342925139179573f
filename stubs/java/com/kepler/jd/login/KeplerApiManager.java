/*
 * Plain stand-in for the JD Kepler SDK (not served by any registry here). It cannot open the JD
 * app, so initialisation reports success and every page open reports status 3 (no JD app) with
 * the URL, which the caller opens in the browser.
 */
package com.kepler.jd.login;

import android.app.Activity;
import android.app.Application;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.IOaidCallBck;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.Listener.OpenSchemeCallback;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import org.json.JSONException;

public class KeplerApiManager {

    private static final KeplerApiManager WEB_VIEW_SERVICE = new KeplerApiManager();

    public static void asyncInitSdk(Application application, String appKey, String secretKey, String channel,
                                    IOaidCallBck oaidCallBck, AsyncInitListener listener) {
        listener.onSuccess();
    }

    public static KeplerApiManager getWebViewService() {
        return WEB_VIEW_SERVICE;
    }

    public void openAppWebViewPage(Activity activity, String url, KeplerAttachParameter parameter,
                                   OpenAppAction action, int timeout, OpenSchemeCallback schemeCallback) throws JSONException {
        action.onStatus(3, url);
    }
}
