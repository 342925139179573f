/*
 * Load-progress and title callbacks that a screen hosting a web view implements.
 */
package com.rennoren.framework.webview;

import com.tencent.smtt.sdk.WebView;

/**
 * 网页加载进度和标题
 */
public interface WebChromeClientInterface {
    void onProgressChanged(WebView webView, int newProgress);

    void onReceivedTitle(WebView webView, String title);
}
