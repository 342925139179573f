/*
 * Robolectric tests for the bridge calls that hand off to outside apps: WeChat share, scan, open
 * and pay; map apps; JD; and sound playback. None of those apps is installed in the test
 * environment, so most calls end in a "please install" toast or a fallback. Where a result must
 * come back, the test drives the WeChat entry activities' onResp directly and checks the toast or
 * the JavaScript callback the page receives. For maps, the test registers a fake app so that an
 * intent can resolve.
 */
package com.rennoren.qss;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.rennoren.framework.util.WXUtil;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.wxapi.WXEntryActivity;
import com.rennoren.qss.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18, 21, 22 and 23: WeChat, map apps, JD and sounds, through the page's bridge. */
public class OtherAppsTest extends AppTest {

    @Test
    public void weChatCallsNeedWeChatAndPayCodeReachesThePage() throws Exception {
        // The page is kept as a controller so that a resume can deliver the stored pay result.
        ActivityController<HtmlActivity> page = Robolectric.buildActivity(HtmlActivity.class,
                new Intent().putExtra("htmlUrl", BridgeTest.GOODS)).setup();
        HtmlActivity html = page.get();
        loaded(html.x5WebView);
        js(html.x5WebView, "shareWX", "{\"mode\":\"text\",\"type\":0,\"content\":\"hi\"}");
        js(html.x5WebView, "shareToFriend", "{\"text\":\"hi\"}");
        js(html.x5WebView, "wxScan");
        js(html.x5WebView, "openWX");
        js(html.x5WebView, "wxpay", "{\"mch_id\":\"1\",\"prepay_id\":\"p\",\"nonce_str\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        // WeChat is not installed, so each of the five calls shows one toast, and the last is
        // 请先安装微信 (install WeChat first).
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("请先安装微信", toast());

        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The user-cancel response finishes the pay entry screen. Its code reaches the page only
        // on a later resume, and only while payPending is true.
        payEntry.onResp(paid);
        assertTrue(payEntry.isFinishing());
        Field pending = WXUtil.class.getDeclaredField("payPending");
        pending.setAccessible(true);
        pending.set(null, true); // WeChat took the request
        page.pause().resume();
        // ERR_USER_CANCEL arrives as -2. After it is delivered, needCallback reports false, so a
        // further resume sends nothing.
        assertEquals("javascript:wxpayCallback(-2)", lastJs(html.x5WebView));
        assertFalse(WXUtil.needCallback());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        sent.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denied send shows 发送被拒绝 (send refused), and a failed send shows 发送完成 (send complete).
        // Either way the entry screen finishes.
        entry.onResp(sent);
        assertEquals("发送被拒绝", toast());
        sent.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        entry.onResp(sent);
        assertEquals("发送完成", toast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void openMapNeedsTheMapAppAndOpenJDFallsBackToTheBrowser() {
        HtmlActivity html = BridgeTest.page();
        String place = "\"lng\":116.4,\"lat\":39.9,\"desc\":\"天安门\"";
        // Without a type, the Baidu map app is used. gaode and tengxun pick the other two apps.
        // With none installed, each shows its own install toast and starts nothing.
        js(html.x5WebView, "openMap", "{" + place + "}");
        assertEquals("请先安装百度地图", toast());
        js(html.x5WebView, "openMap", "{" + place + ",\"type\":\"gaode\"}");
        assertEquals("请先安装高德地图", toast());
        js(html.x5WebView, "openMap", "{" + place + ",\"type\":\"tengxun\"}");
        assertEquals("请先安装腾讯地图", toast());
        assertEquals(null, next(html));

        // Registering an activity for ACTION_VIEW with the androidamap scheme and DEFAULT category
        // lets the gaode intent resolve.
        ComponentName amap = new ComponentName("com.autonavi.minimap", "Map");
        shadowOf(html.getPackageManager()).addActivityIfNotPresent(amap);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("androidamap");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(html.getPackageManager()).addIntentFilterForActivity(amap, filter);
        js(html.x5WebView, "openMap", "{" + place + ",\"type\":\"gaode\"}");
        Intent map = next(html);
        // The URI names the app's package as sourceApplication and puts poiname before the
        // coordinates, and it ends with lat, then lon, then dev=0.
        assertTrue(map.getDataString(), map.getDataString().startsWith("androidamap://viewMap?sourceApplication=com.rennoren.qss&poiname="));
        assertTrue(map.getDataString().endsWith("&lat=39.9&lon=116.4&dev=0"));

        // Without the JD app, the URL opens as a plain ACTION_VIEW intent and the call returns ok.
        // A missing url returns urlerr.
        assertEquals("ok", js(html.x5WebView, "openJD", "{\"url\":\"https://item.jd.com/1.html\"}"));
        Intent browser = next(html);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://item.jd.com/1.html", browser.getDataString());
        assertEquals("urlerr", js(html.x5WebView, "openJD", "{}"));
    }

    @Test
    public void playMp3PlaysAUrlAndSkipsAnUnknownSound() {
        HtmlActivity html = BridgeTest.page();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener records every MediaPlayer made. The media info gives the URL a 1000
        // ms duration, so the player can be prepared and started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String url = APP + "/sound/ding.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        js(html.x5WebView, "playMp3", "{\"url\":\"" + url + "\"}");
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // An unknown sound name creates no player, so the list still holds one entry.
        js(html.x5WebView, "playMp3", "{\"name\":\"no_such_sound\"}");
        assertEquals(1, players.size());
    }
}
