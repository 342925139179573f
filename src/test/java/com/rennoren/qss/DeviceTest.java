/*
 * Checks the device jobs of the bridge on a loaded goods page. Permissions are granted either
 * through the HiPermission screen or directly on the application's shadow. Location feeds a fixed
 * GPS fix and an address into the Baidu client's own context and geocoder, which are reached by
 * reflection, and checks that locationCallback receives the address. Storage tests check that
 * nothing is written before the grant and then compare the saved bytes. The tests for URL saves,
 * location, photo upload and version checks wait for the app's background threads through await.
 */
package com.rennoren.qss;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.rennoren.framework.BaseApplication;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.util.BaiduUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import me.weyye.hipermission.PermissionActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20, 24, 25 and 26: location, saving files, uploading images and updates, each behind its permission. */
public class DeviceTest extends AppTest {

    /**
     * getDeclaredField sees only fields declared by the object's runtime class, not inherited
     * ones.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void getLocationAsksPermissionThenSendsTheAddress() throws Exception {
        HtmlActivity html = BridgeTest.page();
        LocationClient client = BaiduUtil.locationClient;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The fix goes into the LocationManager of the client's own context, so the client finds
        // it as the last known GPS location.
        Context context = (Context) field(client, "context");
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        shadowOf((Geocoder) field(client, "geocoder")).setFromLocation(Collections.singletonList(address));

        // getLocation first opens the permission screen, and the callback only comes after the
        // grant.
        js(html.x5WebView, "getLocation");
        Intent ask = next(html);
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        grant(ask, Manifest.permission.ACCESS_FINE_LOCATION);
        // The address arrives asynchronously, so the test polls until the last script starts with
        // locationCallback.
        await(() -> String.valueOf(web(html.x5WebView).getLastEvaluatedJavascript()).startsWith("javascript:locationCallback("));
        // Strips the call wrapper to leave the JSON argument: javascript:locationCallback({...})
        // gives {...}.
        String json = lastJs(html.x5WebView).replaceAll("^javascript:locationCallback\\((.*)\\)$", "$1");
        JSONObject place = JSONObject.parseObject(json);
        assertEquals("中国", place.getString("country"));
        assertEquals("北京市", place.getString("province"));
        assertEquals("北京市", place.getString("city"));
        assertEquals("东城区", place.getString("district"));

        // a second page asks too: only its own page gets that fix
        html.x5WebView.evaluateJavascript("javascript:other()", null);
        // The marker script is evaluated directly on the first page, so any later callback sent
        // there would replace it as the last evaluated script.
        HtmlActivity second = BridgeTest.page();
        js(second.x5WebView, "getLocation");
        await(() -> String.valueOf(web(second.x5WebView).getLastEvaluatedJavascript()).startsWith("javascript:locationCallback("));
        assertEquals("javascript:other()", lastJs(html.x5WebView));
    }

    @Test
    public void saveImgAndWriteFileNeedStorage() throws Exception {
        HtmlActivity html = BridgeTest.page();
        // writeFile's filename is taken relative to the external storage root.
        File written = new File(Environment.getExternalStorageDirectory(), "qss/note.txt");
        js(html.x5WebView, "writeFile", "{\"filename\":\"qss/note.txt\",\"content\":\"你好\"}");
        // Before storage permission is granted, writeFile leaves no file behind.
        assertFalse(written.exists());
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // The bytes are sent as a base64 data URL, and the saved file must hold exactly these
        // bytes.
        js(html.x5WebView, "saveImg", "{\"type\":\"base64\",\"data\":\"data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP) + "\"}");
        grant(next(html), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("图片已保存到相册", toast());
        // Exactly one file in Pictures shows the image was saved once, after the grant.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));

        js(html.x5WebView, "writeFile", "{\"filename\":\"qss/note.txt\",\"content\":\"你好\"}");
        assertEquals("你好", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));

        // A URL image is downloaded in the background, so the test waits for a second file. An
        // unreachable address must end in the save-failed toast.
        js(html.x5WebView, "saveImg", "{\"type\":\"url\",\"data\":\"" + APP + "/a.jpg\"}");
        await(() -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().length == 2);
        js(html.x5WebView, "saveImg", "{\"type\":\"url\",\"data\":\"http://127.0.0.1:9/a.jpg\"}");
        await(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadImageTakesAPhotoAndUploadsIt() {
        HtmlActivity html = BridgeTest.page();
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The module value decides the upload folder, which is checked below as /uploads/goods/.
        js(html.x5WebView, "uploadImage", "{\"maxnum\":1,\"compress_flag\":\"yes\",\"crop_flag\":\"yes\",\"rotate_flag\":\"no\",\"module\":\"goods\"}");
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the chooser must open the camera, as the ACTION_IMAGE_CAPTURE check below
        // confirms.
        shadowOf(choose).clickOnItem(0);
        idle();
        Intent camera = shadowOf(html).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The camera result carries a 200×100 bitmap in its data extra.
        shadowOf(html).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
        await(() -> String.valueOf(web(html.x5WebView).getLastEvaluatedJavascript()).startsWith("javascript:uploadImageCallback("));
        JSONObject result = JSONObject.parseObject(lastJs(html.x5WebView).replaceAll("^javascript:uploadImageCallback\\((.*)\\)$", "$1"));
        // errno 0 together with a URL is the upload server's success answer.
        assertEquals(0, result.getIntValue("errno"));
        assertTrue(result.getJSONObject("data").getString("url").contains("/uploads/goods/"));
    }

    @Test
    public void checkVersionAndDownloadApk() {
        HtmlActivity html = BridgeTest.page();
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        js(html.x5WebView, "checkVersion");
        // Reaching the latest-version toast means the bridge passes showLatest as true and the
        // server offers no higher version_code.
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        String server = BaseApplication.serverUrl;
        BaseApplication.serverUrl = "http://127.0.0.1:9";
        try {
            js(html.x5WebView, "checkVersion");
            // With the unreachable server the post fails, so the check ends in the failure toast.
            await(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BaseApplication.serverUrl = server;
        }

        js(html.x5WebView, "downloadApk", "{\"url\":\"" + APP + "/qss.apk\"}");
        assertEquals("开始下载新版本", toast());
        DownloadManager manager = (DownloadManager) html.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first queued request must carry the URL given in the bridge argument.
        assertEquals(APP + "/qss.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        // The broadcast carries id 0, which must equal the id that enqueue returned for the
        // receiver to open the installer.
        html.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // The installer is started from the application context, so it is read from the
        // application's started activities rather than the page's.
        Intent install = nextFromApp();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
