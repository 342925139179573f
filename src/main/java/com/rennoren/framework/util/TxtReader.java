/*
 * Reads a whole stream into a UTF-8 string, returning an empty string on a read error.
 */
package com.rennoren.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取文本
 */
public class TxtReader {
    public static String getString(InputStream inputStream) {
        // The stream is closed here even on success, so callers cannot reuse it.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e("TxtReader " + e);
            return "";
        }
    }
}
