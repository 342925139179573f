/*
 * Saves images to the public Pictures folder, either from a Base64 string or by downloading a URL
 * on a background thread. Both paths end in save, which writes a timestamped .jpg, asks the media
 * scanner to index it for the gallery and toasts the outcome.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片保存
 */
public class ImageUtil {

    /**
     * 保存base64图片（可带data:image/...;base64,前缀）
     */
    public static void saveFile(Activity activity, String base64) {
        // With no comma, indexOf returns -1 and the whole string is decoded; with
        // data:image/png;base64,AAAA only AAAA is decoded.
        String data = base64.substring(base64.indexOf(',') + 1);
        save(activity, Base64.decode(data, Base64.DEFAULT));
    }

    /**
     * 下载网络图片并保存
     */
    public static void downloadImg(final Activity activity, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Reads 8 KB at a time until the end of the stream, holding the whole image in
                    // memory before saving.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    save(activity, out.toByteArray());
                } catch (Exception e) {
                    MessageUtil.toast("图片保存失败");
                }
            }
        }).start();
    }

    private static void save(Activity activity, byte[] bytes) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The millisecond timestamp keeps names apart, and the extension is always .jpg whatever
        // format the bytes are in.
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (Exception e) {
            MessageUtil.toast("图片保存失败");
            // The early return keeps a failed write from being scanned or reported as saved.
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
        MessageUtil.toast("图片已保存到相册");
    }
}
