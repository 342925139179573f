/*
 * Drives the Android bridge of a loaded goods page the way page script would. Each test checks a
 * job's visible effect: started intents, toasts, dialogs, stored values or status-bar flags.
 * Dialog tests answer the page's alert, confirm and prompt through the web chrome client. They
 * read the answer through each JsResult's listener.
 */
package com.rennoren.qss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.webview.WebViewActivity;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The "Android" bridge jobs of a page screen: 11 to 15, 17, 27 and 29; the device and payment ones follow. */
public class BridgeTest extends AppTest {

    /**
     * Page URL used by every test here and by DeviceTest.
     */
    static final String GOODS = APP + "/apps/page/mall/goods.html";

    static HtmlActivity page() {
        HtmlActivity html = start(HtmlActivity.class, GOODS);
        // Reporting the page as loaded sets isFinished, so later callJS calls are evaluated
        // instead of dropped.
        loaded(html.x5WebView);
        return html;
    }

    @Test
    public void openWebviewAndBrowser() {
        HtmlActivity html = page();
        // Bridge arguments are JSON strings, as page script passes them.
        js(html.x5WebView, "openWebview", "{\"url\":\"" + APP + "/help.html\",\"title\":\"帮助\"}");
        Intent intent = next(html);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is built into a real screen to check the title it carries and that
        // its back button finishes it.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("帮助", ((TextView) screen.findViewById(R.id.titleTV)).getText().toString());
        screen.findViewById(R.id.backIV).performClick();
        assertTrue(screen.isFinishing());

        js(html.x5WebView, "openBrowser", "{\"url\":\"https://example.org/a\"}");
        intent = next(html);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/a", intent.getDataString());
    }

    @Test
    public void cacheSystemInfoLangAndNetwork() {
        HtmlActivity html = page();
        js(html.x5WebView, "saveCache", "{\"key\":\"cart\",\"value\":\"3\"}");
        assertEquals("3", js(html.x5WebView, "getCache", "{\"key\":\"cart\"}"));
        // Storing the string null makes the next read return null.
        js(html.x5WebView, "saveCache", "{\"key\":\"cart\",\"value\":\"null\"}");
        assertNull(js(html.x5WebView, "getCache", "{\"key\":\"cart\"}"));
        assertEquals(BaseApplication.serverUrl, js(html.x5WebView, "getServerUrl"));

        // A session id is saved before reading the system info, whose token is compared with
        // CacheUtil's own value rather than a fixed string.
        CacheUtil.saveSessionid("s1");
        JSONObject info = JSONObject.parseObject((String) js(html.x5WebView, "getSystemInfo"));
        assertEquals(CacheUtil.getDeviceSN(), info.getString("device_sn"));
        // These expected values must match the version name and code the app is built with.
        assertEquals("1.0.6", info.getString("app_version"));
        assertEquals(106, info.getIntValue("app_version_code"));
        assertEquals(CacheUtil.getToken(), info.getString("token"));
        assertEquals("1.0.6", js(html.x5WebView, "getVersion", "{}"));
        assertEquals("全時尚", js(html.x5WebView, "getLang", "{\"lang\":\"zh\",\"key\":\"app_name\"}"));
        assertNull(js(html.x5WebView, "getLang", "{\"lang\":\"zh\",\"key\":\"no_such\"}"));

        assertEquals("yes", js(html.x5WebView, "getNetwork", "{}"));
        String server = BaseApplication.serverUrl;
        // Pointing the server at an unreachable local address makes getNetwork answer no. The
        // finally block restores the URL so later tests reach the real server.
        BaseApplication.serverUrl = "http://127.0.0.1:9";
        try {
            assertEquals("no", js(html.x5WebView, "getNetwork", "{}"));
        } finally {
            BaseApplication.serverUrl = server;
        }
    }

    @Test
    public void toastsAndPageDialogs() {
        HtmlActivity html = page();
        js(html.x5WebView, "toastSuccess", "已保存");
        assertEquals("已保存", toast());
        js(html.x5WebView, "toastError", "失败");
        assertEquals("失败", toast());

        android.webkit.WebView view = (android.webkit.WebView) html.x5WebView.getView();
        String[] answer = new String[1];
        // The listener records how the dialog was answered. The alert must be answered true with
        // no button pressed, because answer is read right after onJsAlert returns.
        JsResult alert = new JsResult(result -> answer[0] = "alert " + result.getResult());
        assertTrue(web(html.x5WebView).getWebChromeClient().onJsAlert(view, GOODS, "hi", alert));
        assertEquals("alert true", answer[0]);
        assertEquals("hi", shadowDialogMessage());

        JsResult confirm = new JsResult(result -> answer[0] = "confirm " + result.getResult());
        web(html.x5WebView).getWebChromeClient().onJsConfirm(view, GOODS, "sure?", confirm);
        assertEquals("sure?", shadowDialogMessage());
        // The confirm only reports its result after the positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("confirm true", answer[0]);

        JsPromptResult prompt = new JsPromptResult(result -> answer[0] = ((JsPromptResult) result).getStringResult());
        web(html.x5WebView).getWebChromeClient().onJsPrompt(view, GOODS, "name?", "Li", prompt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt dialog's view is the EditText whose text becomes the prompt's result.
        EditText input = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        input.setText("Wang");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Wang", answer[0]);
    }

    private static String shadowDialogMessage() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void restartUninstallAndExit() {
        HtmlActivity html = page();
        js(html.x5WebView, "restartApp");
        Intent restart = next(html);
        // Both flags must be set, so the splash screen starts in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        js(html.x5WebView, "uninstall");
        Intent delete = next(html);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.rennoren.qss", delete.getDataString());

        // assertExits turns System.exit into an exception so the test keeps running. exit must
        // also start the home screen first.
        assertExits(() -> js(html.x5WebView, "exit"));
        assertTrue(next(html).hasCategory(Intent.CATEGORY_HOME));
        assertExits(() -> js(html.x5WebView, "exitApp"));
    }

    @Test
    public void statusBarColourAndCall() {
        HtmlActivity html = page();
        View decor = html.getWindow().getDecorView();
        js(html.x5WebView, "statusBarBlack");
        // Black status-bar content sets the light-status-bar flag, and white clears it again.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        js(html.x5WebView, "statusBarWhite");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        js(html.x5WebView, "call", "{\"phone\":\"10086\"}");
        Intent dial = next(html);
        // call opens the dialer with ACTION_DIAL rather than placing the call, which needs no
        // CALL_PHONE permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }
}
