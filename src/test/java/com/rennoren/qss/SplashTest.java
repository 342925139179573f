/*
 * Robolectric tests for the first screens and where each one leads: SplashActivity, the consent
 * screen ProtocolActivity, ProtocolContentActivity, SplashSelfActivity and ContentListActivity.
 * Routing depends on values shared through CacheUtil: the session id, logout_flag, and open_url
 * for a link. Each test starts a screen with a built intent and checks the next activity it
 * starts, the flags it clears, and the views it enables or fills.
 */
package com.rennoren.qss;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.LoginActivity;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.activity.ProtocolActivity;
import com.rennoren.qss.activity.ProtocolContentActivity;
import com.rennoren.qss.activity.SplashActivity;
import com.rennoren.qss.activity.SplashSelfActivity;
import com.rennoren.qss.activity.zj.ContentListActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3, 31 and 32: the first screens and where they lead. */
public class SplashTest extends AppTest {

    private static Intent launcher() {
        // A launcher-style intent aimed at SplashActivity, as the home screen would send it.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(MyApplication.getInstance(), SplashActivity.class);
    }

    @Test
    public void splashRoutesBySessionLinkAndLogout() {
        // With no session, the splash screen sends the user to the consent screen.
        assertEquals(ProtocolActivity.class.getName(), next(start(SplashActivity.class, launcher())).getComponent().getClassName());

        CacheUtil.saveSessionid("s1");
        String page = APP + "/apps/page/mall/item.html";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qss://open?url=" + Uri.encode(page)))
                .setClass(MyApplication.getInstance(), SplashActivity.class);
        Intent main = next(start(SplashActivity.class, link));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity then opens the linked page in HtmlActivity and leaves no open_url entry in
        // the cache.
        Intent opened = next(start(MainActivity.class, main));
        assertEquals(HtmlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("htmlUrl"));
        assertNull(CacheUtil.getString("open_url"));

        CacheUtil.setString("logout_flag", "1");
        SplashActivity splash = start(SplashActivity.class, launcher());
        // the most recent start comes first: onResume's logout route after onCreate's session route
        assertEquals(ProtocolActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        // The flag is removed once it has been acted on.
        assertNull(CacheUtil.getString("logout_flag"));
    }

    @Test
    public void protocolNeedsConsentBeforeLogin() {
        ProtocolActivity protocol = start(ProtocolActivity.class, new Intent());
        TextView yes = protocol.findViewById(R.id.yesBtn);
        CheckBox agree = protocol.findViewById(R.id.agreeCB);
        // The accept button stays disabled until the box is checked, and each further click
        // toggles it.
        assertFalse(yes.isEnabled());
        agree.performClick();
        assertTrue(yes.isEnabled());
        agree.performClick();
        assertFalse(yes.isEnabled());
        agree.performClick();
        yes.performClick();
        assertEquals(LoginActivity.class.getName(), next(protocol).getComponent().getClassName());

        // tv2 opens the policy with no type extra, and tv4 opens the agreement with type "2".
        protocol.findViewById(R.id.tv2).performClick();
        assertFalse(next(protocol).hasExtra("type"));
        protocol.findViewById(R.id.tv4).performClick();
        assertEquals("2", next(protocol).getStringExtra("type"));

        // Declining exits the app and sends the user to the home screen.
        assertExits(() -> protocol.findViewById(R.id.noBtn).performClick());
        assertTrue(next(protocol).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void protocolContentShowsPolicyOrAgreement() throws Exception {
        // With no type, the screen shows 隐私政策 (privacy policy) and loads raw protocol1 as UTF-8
        // through loadDataWithBaseURL.
        ProtocolContentActivity policy = start(ProtocolContentActivity.class, new Intent());
        assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.titleTV)).getText().toString());
        String shown = shadowOf((android.webkit.WebView) policy.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertEquals(new String(policy.getResources().openRawResource(R.raw.protocol1).readAllBytes(), "UTF-8"), shown);

        // With type "2", it shows 用户协议 (user agreement) and loads raw protocol2 instead.
        ProtocolContentActivity agreement = start(ProtocolContentActivity.class, new Intent().putExtra("type", "2"));
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.titleTV)).getText().toString());
        shown = shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertEquals(new String(agreement.getResources().openRawResource(R.raw.protocol2).readAllBytes(), "UTF-8"), shown);
        agreement.findViewById(R.id.backIV).performClick();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void splashSelfWaitsThenRoutes() {
        SplashSelfActivity noSession = start(SplashSelfActivity.class, new Intent());
        // Nothing starts until one second of looper time passes. Then the screen routes to login
        // with no session, or to the main screen with one.
        assertNull(next(noSession));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LoginActivity.class.getName(), next(noSession).getComponent().getClassName());

        CacheUtil.saveSessionid("s1");
        SplashSelfActivity session = start(SplashSelfActivity.class, new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), next(session).getComponent().getClassName());

        CacheUtil.setString("logout_flag", "1");
        // With logout_flag set, the screen goes to login at once, without the wait, even though a
        // session id is stored.
        assertEquals(LoginActivity.class.getName(), next(start(SplashSelfActivity.class, new Intent())).getComponent().getClassName());
    }

    @Test
    public void contentListBackCloses() {
        ContentListActivity list = start(ContentListActivity.class, new Intent());
        // The title is 短视频内容 (short video content), and the status bar is transparent.
        assertEquals("短视频内容", list.getTitle().toString());
        assertEquals(Color.TRANSPARENT, list.getWindow().getStatusBarColor());
        list.findViewById(R.id.backIV).performClick();
        assertTrue(list.isFinishing());
    }
}
