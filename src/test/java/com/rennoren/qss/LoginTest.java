/*
 * Robolectric tests for LoginActivity's web page and the bridge calls that log in and out. Each
 * test starts the login screen and checks the URL it loads, the activity a link starts, and the
 * session id and shortcuts the bridge stores or clears. A login also goes through a server, and
 * the toast text and the bridge's ok or err return value are checked. Logging out from any page
 * clears the shared cache state and restarts at SplashActivity.
 */
package com.rennoren.qss;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.util.AESNodejsUtil;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.LoginActivity;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.activity.SplashActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 6 and 16: the login page, the bridge's login and logout. */
public class LoginTest extends AppTest {

    /**
     * The values are inserted without escaping, so they must contain no quotes or backslashes. The
     * code field is always empty.
     */
    private static String loginJson(String mobile, String password) {
        return "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\",\"code\":\"\"}";
    }

    @Test
    public void loginPageLoadsWithLtAndRoutesLinks() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Dots in APP are escaped so that they match only themselves. The lt rule is the same one
        // the page screen uses: whole blocks of 32 hex digits.
        assertTrue(login.x5WebView.getUrl(), login.x5WebView.getUrl().matches(
                APP.replace(".", "\\.") + "/apps/page/login/login\\.html\\?lt=([0-9a-f]{32})+"));
        // the same cipher as Node.js crypto.createCipher('aes-128-cbc', key) (checked with openssl enc -md md5 -nosalt)
        assertEquals("ac6743ae7e41ccab382be25d6218e1d8", AESNodejsUtil.encrypt("sn|1|ua"));

        // The index page is taken over and opens MainActivity. The forget page opens an
        // HtmlActivity with the URL in htmlUrl.
        assertTrue(route(login.x5WebView, APP + "/apps/page/index/index.html"));
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        route(login.x5WebView, APP + "/apps/page/login/forget.html");
        assertEquals(APP + "/apps/page/login/forget.html", next(login).getStringExtra("htmlUrl"));
        // The first tel: link only requests CALL_PHONE. Once the permission is granted, the same
        // link starts an ACTION_CALL intent.
        route(login.x5WebView, "tel:10086");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        route(login.x5WebView, "tel:10086");
        assertEquals(Intent.ACTION_CALL, next(login).getAction());

        // With a stored session id, a new login screen goes straight to MainActivity.
        CacheUtil.saveSessionid("s1");
        assertEquals(MainActivity.class.getName(), next(start(LoginActivity.class, new Intent())).getComponent().getClassName());
    }

    @Test
    public void bridgeLoginAgainstServer() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // js returns the bridge method's string result. A rejected login returns err, shows
        // 手机号或密码错误 (wrong phone or password) and stores no session.
        assertEquals("err", js(login.x5WebView, "login", loginJson("13800000000", "wrong")));
        assertEquals("手机号或密码错误", toast());
        assertNull(CacheUtil.getSessionid());

        // An empty password is refused with the prompt 请输入手机号和密码 (enter phone and password).
        assertEquals("err", js(login.x5WebView, "login", loginJson("13800000000", "")));
        assertEquals("请输入手机号和密码", toast());

        assertEquals("ok", js(login.x5WebView, "login", loginJson("13800000000", "secret123")));
        assertTrue(CacheUtil.getSessionid().length() > 0);

        // Nothing accepts connections on port 9 here, so the failed request reports 请检查网络后再试
        // (check the network and retry).
        BaseApplication.serverUrl = "http://127.0.0.1:9";
        assertEquals("err", js(login.x5WebView, "login", loginJson("13800000000", "secret123")));
        assertEquals("请检查网络后再试", toast());
    }

    @Test
    public void loginSuccessSetsShortcutsAndLogoutClearsAll() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ShortcutManager shortcuts = login.getSystemService(ShortcutManager.class);
        // Without a sid, loginSuccess still returns ok, but it stores no session and adds no
        // shortcuts.
        assertEquals("ok", js(login.x5WebView, "loginSuccess", "{}"));
        assertNull(CacheUtil.getSessionid());
        assertEquals(0, shortcuts.getDynamicShortcuts().size());

        // With a sid, it stores the sid and publishes three dynamic shortcuts. The one with id
        // account opens changeuser.html through the second intent in its chain.
        assertEquals("ok", js(login.x5WebView, "loginSuccess", "{\"sid\":\"s9\"}"));
        assertEquals("s9", CacheUtil.getSessionid());
        List<ShortcutInfo> infos = shortcuts.getDynamicShortcuts();
        assertEquals(3, infos.size());
        assertTrue(infos.stream().anyMatch(info -> "account".equals(info.getId())
                && (APP + "/apps/page/my/changeuser.html").equals(info.getIntents()[1].getStringExtra("htmlUrl"))));

        HtmlActivity page = start(HtmlActivity.class, APP + "/apps/page/my/set.html");
        // logout sets logout_flag to 1, removes the session and every dynamic shortcut, and starts
        // SplashActivity from the application with FLAG_ACTIVITY_CLEAR_TASK.
        js(page.x5WebView, "logout");
        assertEquals("1", CacheUtil.getString("logout_flag"));
        assertNull(CacheUtil.getSessionid());
        assertEquals(0, shortcuts.getDynamicShortcuts().size());
        Intent first = nextFromApp();
        assertEquals(SplashActivity.class.getName(), first.getComponent().getClassName());
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
