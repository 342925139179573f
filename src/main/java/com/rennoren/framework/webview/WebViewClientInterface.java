package com.rennoren.framework.webview;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

/**
 * 用于WebView加载网页时的一些处理
 */
public interface WebViewClientInterface {
    /**
     * 加载网页时执行，判断页面是否新打开
     * @param webview
     * @param url
     * @return 是否打开新页面
     */
    boolean isOpenNewPage(WebView webview, String url);

    /**
     * 加载网页时执行
     * @param webView
     * @param url
     * @param favicon
     */
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    /**
     * 加载网页完成时执行
     * @param webView
     * @param url
     */
    void onPageFinished(WebView webView, String url);

    /**
     * 加载网页出错时执行，断网等
     * @param webView
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
}
