/*
 * Wraps the WeChat open SDK for sharing images, text and links, opening WeChat or its scanner, and
 * starting a payment. Every entry point first calls getApi, which creates the API object and
 * registers the application's appid. When WeChat is not installed, getApi shows a toast and
 * returns null, and the call then does nothing. Payment state is shared static data: pay sets
 * payPending from whether the request was handed over. A later caller polls needCallback and reads
 * the outcome through resetPayState, which also clears the flag.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.rennoren.framework.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URL;

/**
 * 微信分享、支付
 */
public class WXUtil {

    /**
     * 支付结果，由WXPayEntryActivity设置
     */
    public static int payCode;
    /**
     * True from a successfully handed-over pay request until the next resetPayState call.
     */
    private static boolean payPending = false;

    /**
     * @return 已注册的微信接口，未安装微信时提示并返回null
     */
    private static IWXAPI getApi() {
        // A new API object is created on each call; the true argument turns on the SDK's signature
        // check.
        IWXAPI api = WXAPIFactory.createWXAPI(BaseApplication.getContext(), BaseApplication.wxAppid, true);
        if (!api.isWXAppInstalled()) {
            MessageUtil.toast("请先安装微信");
            return null;
        }
        api.registerApp(BaseApplication.wxAppid);
        return api;
    }

    private static void send(int scene, WXMediaMessage message) {
        IWXAPI api = getApi();
        if (api != null) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            req.scene = scene;
            api.sendReq(req);
        }
    }

    /**
     * @param content base64图片
     */
    public static void shareImage(int type, String content) {
        // Decodes only what follows the first comma, which drops a data-URL header such as
        // data:image/png;base64,. With no comma, indexOf gives -1 and the whole string is decoded.
        byte[] bytes = Base64.decode(content.substring(content.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is 120 pixels wide, and integer arithmetic keeps the aspect ratio: a
        // 600×300 image gives 120×60.
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / bitmap.getWidth(), true));
        send(type, message);
    }

    public static void shareText(int type, String text) {
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
        // The text is also set as the message description.
        message.description = text;
        send(type, message);
    }

    public static void shareLink(final int type, String url, String title, String desc, final String thumb) {
        final WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        // The thumbnail is fetched over the network, so both the fetch and the send happen off the
        // calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtil.isEmpty(thumb)) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(new URL(thumb).openStream());
                        // Link thumbnails are scaled to a square 120×120 whatever the source
                        // proportions.
                        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
                    } catch (Exception e) {
                        // A failed thumbnail fetch is only logged, and the link is still sent
                        // without a thumbnail.
                        LogUtil.e("WXUtil thumb " + e);
                    }
                }
                send(type, message);
            }
        }).start();
    }

    public static void shareToFriend(Activity activity, String text) {
        shareText(SendMessageToWX.Req.WXSceneSession, text);
    }

    /**
     * 打开微信扫一扫
     */
    public static void scan(Activity activity) {
        // getApi is called only to check for WeChat and register the app. The scanner is then
        // reached by starting WeChat's launcher activity with the scanner shortcut extra.
        if (getApi() != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.setAction(Intent.ACTION_VIEW);
            activity.startActivity(intent);
        }
    }

    public static void open(Activity activity) {
        IWXAPI api = getApi();
        if (api != null) {
            api.openWXApp();
        }
    }

    public static void pay(String mch_id, String prepay_id, String nonce_str, String timestamp, String sign) {
        IWXAPI api = getApi();
        if (api != null) {
            PayReq req = new PayReq();
            req.appId = BaseApplication.wxAppid;
            req.partnerId = mch_id;
            req.prepayId = prepay_id;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonce_str;
            req.timeStamp = timestamp;
            req.sign = sign;
            // sendReq reports whether the request was handed to WeChat, not how the payment ended;
            // the outcome arrives separately in payCode.
            payPending = api.sendReq(req);
        }
    }

    /**
     * @return 是否有已发起、未通知网页的支付
     */
    public static boolean needCallback() {
        return payPending;
    }

    /**
     * Clears the pending flag before returning the last payCode, so a page is told about each
     * handed-over payment once.
     */
    public static int resetPayState() {
        payPending = false;
        return payCode;
    }
}
