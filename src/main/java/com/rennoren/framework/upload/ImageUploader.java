/*
 * Lets a web page pick images from the camera or the album, processes and uploads them, and hands
 * each server reply back to the page as an uploadImageCallback call. showUploadImageChoose adds a
 * headless fragment so it can receive activity results, then shows a chooser that launches the
 * camera or the picker. onActivityResult collects bitmaps or URIs and uploads them one by one on a
 * background thread. Each image is optionally rotated by EXIF, cropped square and downscaled
 * before JPEG and Base64 encoding. The fragment removes itself on cancel, on an empty result and
 * after the last upload.
 */
package com.rennoren.framework.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.Api;
import com.rennoren.framework.util.HttpUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.webview.BaseWebViewActivity;
import com.rennoren.framework.webview.BaseWebViewFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片（拍照或相册），处理后上传，结果以uploadImageCallback(json)交给网页
 */
public class ImageUploader extends Fragment {

    /**
     * Request codes that onActivityResult uses to tell camera results from album results.
     */
    private static final int REQUEST_CAMERA = 2001;
    private static final int REQUEST_ALBUM = 2002;

    /**
     * Set by showUploadImageChoose before the fragment is added: module is sent with each upload,
     * maxNum caps album picks, and the three flags steer load and encode.
     */
    private String module;
    private int maxNum;
    private boolean compress;
    private boolean crop;
    private boolean rotate;

    public static void showUploadImageChoose(final Activity activity, String module, int maxNum,
                                             boolean compress, boolean crop, boolean rotate) {
        final ImageUploader uploader = new ImageUploader();
        uploader.module = module;
        uploader.maxNum = maxNum;
        uploader.compress = compress;
        uploader.crop = crop;
        uploader.rotate = rotate;
        // Fragment transactions and dialogs must run on the UI thread, so callers on other threads
        // can use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(uploader, "ImageUploader").commitNow();
                // The fragment is committed with commitNow just above, so it is attached by the
                // time a choice calls startActivityForResult. which 0 is the camera item, and
                // cancel detaches the fragment.
                new AlertDialog.Builder(activity)
                        .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> uploader.choose(which == 0))
                        .setNegativeButton("取消", (dialog, which) -> uploader.remove())
                        .show();
            }
        });
    }

    private void choose(boolean camera) {
        if (camera) {
            // Without an output URI, the camera returns only a small thumbnail bitmap in the
            // extras.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Multiple selection is requested only when more than one image is allowed.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxNum > 1);
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    private void remove() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results end the flow and detach the fragment.
        if (resultCode != Activity.RESULT_OK || data == null) {
            remove();
            return;
        }
        final Activity activity = getActivity();
        final List<Object> images = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            // Camera results hold a Bitmap under the data extra while album results hold URIs; the
            // list mixes both, and the worker tells them apart with instanceof.
            images.add(data.getExtras().get("data"));
        } else if (data.getClipData() != null) {
            // Multi-selection is cut at maxNum but keeps at least one item. For example, maxNum 3
            // with five picks keeps the first three, and maxNum 0 still keeps one.
            for (int i = 0; i < data.getClipData().getItemCount() && i < Math.max(maxNum, 1); i++) {
                images.add(data.getClipData().getItemAt(i).getUri());
            }
        } else {
            images.add(data.getData());
        }
        // Decoding, encoding and HTTP run off the UI thread; images upload in order, and a failure
        // only toasts and skips that image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Object image : images) {
                    try {
                        Bitmap bitmap = image instanceof Bitmap ? (Bitmap) image : load(activity, (Uri) image);
                        JSONObject params = new JSONObject();
                        params.put("module", module);
                        params.put("image", encode(bitmap));
                        JSONObject result = HttpUtil.post(Api.getApiUrl("/api/public/upload/image"), params);
                        if (result == null) {
                            MessageUtil.toast("图片上传失败");
                        } else {
                            // The whole JSON reply becomes the argument of the page's callback,
                            // once per uploaded image.
                            callback(activity, "uploadImageCallback(" + result.toJSONString() + ")");
                        }
                    } catch (Exception e) {
                        MessageUtil.toast("图片读取失败");
                    }
                }
                // The fragment is removed on the UI thread only after every image has been tried.
                activity.runOnUiThread(() -> remove());
            }
        }).start();
    }

    private Bitmap load(Activity activity, Uri uri) throws Exception {
        Bitmap bitmap;
        // The stream is opened twice because decoding consumes it and ExifInterface needs a fresh
        // one.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (rotate) {
            int degrees = 0;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are handled; any other orientation value, such as
                // a mirrored one, leaves the bitmap unturned.
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // For 90 or 270 degrees the new bitmap has its width and height swapped.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return bitmap;
    }

    /**
     * 裁剪为居中的正方形，压缩时缩小到1080像素以内
     */
    private String encode(Bitmap bitmap) {
        if (crop) {
            // Example: a 1200x800 bitmap gives a size of 800 and offsets of 200 and 0, which keeps
            // the centre square.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        }
        // Example: a 4000x3000 image gives a scale of 0.27 and becomes 1080x810; images within
        // 1080 on both sides are not scaled.
        if (compress && Math.max(bitmap.getWidth(), bitmap.getHeight()) > 1080) {
            float scale = 1080f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality is 70 when compressing and 100 otherwise; NO_WRAP keeps the Base64 on one
        // line for the JSON field.
        bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 70 : 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 交给发起上传的网页：浏览框页面，或主页面当前显示的标签页
     */
    private void callback(Activity activity, String js) {
        // A web view activity gets the script directly; otherwise the activity must be a
        // FragmentActivity, and every BaseWebViewFragment whose menu is visible receives it.
        if (activity instanceof BaseWebViewActivity) {
            ((BaseWebViewActivity) activity).callJS(js);
            return;
        }
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseWebViewFragment && fragment.isMenuVisible()) {
                ((BaseWebViewFragment) fragment).callJS(js);
            }
        }
    }
}
