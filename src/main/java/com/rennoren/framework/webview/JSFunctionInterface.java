package com.rennoren.framework.webview;

/**
 * 以"Android"名称注入网页的JS功能对象
 */
public interface JSFunctionInterface {
}
