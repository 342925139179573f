/*
 * Stand-in for the JD Kepler SDK's ApkResources (not served by any registry here): the SDK's
 * message texts.
 */
package com.jd.kepler.res;

public class ApkResources {

    private static final ApkResources SINGLETON = new ApkResources();

    public static ApkResources getSingleton() {
        return SINGLETON;
    }

    public String getString(String name) {
        if ("kepler_check_net".equals(name)) {
            return "网络不可用，请检查网络";
        }
        return name;
    }
}
