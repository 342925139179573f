/*
 * Writes a UTF-8 string to a path under the external storage root, creating parent folders and
 * logging any failure.
 */
package com.rennoren.framework.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写
 */
public class IOUtil {
    /**
     * 写入外部存储中的文件
     */
    public static void write(String filename, String content) {
        File file = new File(Environment.getExternalStorageDirectory(), filename);
        // This creates missing folders for nested names such as a/b.txt; its result is not
        // checked, so a failure only shows when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.e("IOUtil write " + filename + " : " + e);
        }
    }
}
