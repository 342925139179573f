/*
 * Builds request URLs by prefixing a path with BaseApplication.serverUrl.
 */
package com.rennoren.framework;

/**
 * 服务端接口地址
 */
public class Api {
    public static String getApiUrl(String path) {
        return BaseApplication.serverUrl + path;
    }
}
