/*
 * Checks for empty strings and reads a string resource in a chosen language without changing the
 * app's own locale.
 */
package com.rennoren.framework.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 字符串
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return 指定语言下名为key的字符串资源，没有时为null
     */
    public static String getLangString(Context context, String lang, String key) {
        // getIdentifier returns 0 for an unknown name, which leads to null here.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        // Copying the configuration leaves the current one untouched, and the resource is read
        // from a separate context for lang, for example zh-CN.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(lang));
        return context.createConfigurationContext(configuration).getString(id);
    }
}
