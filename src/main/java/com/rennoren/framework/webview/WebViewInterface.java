package com.rennoren.framework.webview;

/**
 * 承载WebView的页面
 */
public interface WebViewInterface {
    /**
     * @return 要加载的网页地址
     */
    String getWebViewUrl();

    /**
     * @return 是否为主页面
     */
    boolean isMain();
}
