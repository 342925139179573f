/*
 * Static helpers for showing web content. openBrowser hands a URL to an outside app, and
 * loadDefaultConfig applies a fixed set of X5 WebView settings and installs a client and a chrome
 * client. Those clients forward URL overrides, page start, finish, errors, progress and titles to
 * the two interfaces the caller passes in, so the calling screen decides navigation and its
 * loading UI. JavaScript alert, confirm and prompt are answered here with native dialogs attached
 * to the given activity. The settings and clients affect only loads made after the call.
 */
package com.rennoren.framework.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.rennoren.framework.util.MessageUtil;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * WebView公用方法
 */
public class WebViewUtil {
    /**
     * 打开浏览器
     * @param activity
     * @param url
     */
    public static void openBrowser(final Activity activity, final String url) {
        // The URL goes to whichever installed app handles ACTION_VIEW for its scheme, and
        // startActivity throws ActivityNotFoundException if no app does.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Both interfaces are used only inside the callbacks, so a null one fails at the first
     * matching page event rather than here; the activity is held for the life of the WebView
     * because the dialogs are built from it.
     */
    public static void loadDefaultConfig(final WebView webView,
                                         final Activity activity, final WebViewClientInterface webViewClient,
                                         final WebChromeClientInterface webChromeClient) {
        WebSettings webViewSettings = webView.getSettings();
        // The suffix is appended to the engine's default string, so every request and page script
        // sees the normal user agent plus this marker.
        webViewSettings.setUserAgentString(webViewSettings.getUserAgentString() + ";appheader_android");
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setSupportMultipleWindows(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setGeolocationEnabled(true);
        // Long.MAX_VALUE puts no practical limit on the app cache size.
        webViewSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webViewSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        /* 每次都重新加载页面，不使用缓存 */
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Pinch zoom is on, while the on-screen zoom buttons are hidden by the third call.
        webViewSettings.setSupportZoom(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(false);

        //适配小屏手机
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webViewSettings.setLoadWithOverviewMode(true);

        //允许webview自动播放视频
        webViewSettings.setMediaPlaybackRequiresUserGesture(false);
        // Both scrollbars are disabled and are not drawn over the content.
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // The anonymous client does nothing of its own except the SSL handling; each callback runs
        // the default behaviour first and then, where there is a matching interface method,
        // delegates to webViewClient.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The super result is discarded; isOpenNewPage alone decides, where true means the
                // WebView does not load url itself and false lets it go on.
                super.shouldOverrideUrlLoading(view, url);
                return webViewClient.isOpenNewPage(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);

                webViewClient.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                webViewClient.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Only this legacy error overload is forwarded, so HTTP status errors in
                // onReceivedHttpError never reach webViewClient.
                webViewClient.onReceivedError(webView, errorCode, description, failingUrl);
            }


            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView webView,
                                           SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // 证书校验失败时不继续加载
                sslErrorHandler.cancel();
            }

        });

        // Progress and title go straight to webChromeClient, and the JS dialog callbacks each
        // return true, so the engine never shows its own dialog.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, final int newProgress) {
                webChromeClient.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                webChromeClient.onReceivedTitle(webView, title);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                // The result is confirmed right after the alert is queued, so the page script
                // resumes at once instead of waiting for the user to dismiss it.
                MessageUtil.alert(activity, null, message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
                // While the activity is finishing no dialog can be shown, so the confirm resolves
                // as cancel and the script receives false.
                if (!activity.isFinishing()) {
                    // Being non-cancelable, the dialog can only close through one of the two
                    // buttons, and each resolves the JsResult exactly once.
                    new AlertDialog.Builder(activity)
                            .setTitle(null)
                            .setMessage(message)
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                            .setCancelable(false).show();
                } else {
                    result.cancel();
                }
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult result) {
                // The input field starts with the page's default value, and whatever text is in it
                // when the button is tapped is returned to the script.
                final EditText inputServer = new EditText(activity);
                inputServer.setText(defaultValue);
                inputServer.setFocusable(true);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(activity);
                inputDialog.setTitle(message)
                           .setIcon(null)
                           .setView(inputServer)
                           .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   String input = inputServer.getText().toString();
                                   result.confirm(input);
                               }
                           });
                // There is no negative button and back cannot dismiss the dialog, so the prompt
                // only ever completes through the positive button with the typed string.
                inputDialog.setCancelable(false).show();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                return true;
            }
        });
    }

}
