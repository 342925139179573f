/*
 * Serialises a string map into a JSON object string with fastjson.
 */
package com.rennoren.framework.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * JSON转换
 */
public class JSONUtil {
    public static String map2Json(Map<String, String> map) {
        return JSON.toJSONString(map);
    }
}
