/*
 * Launch router that runs behind a full-screen splash layout. In onCreate it reads the stored
 * session id: with none it opens ProtocolActivity, and with one it opens MainActivity, first
 * saving any deep-link url parameter under open_url for MainActivity to consume. onResume opens a
 * local test page when the debug flag is set, and otherwise sends the user to the consent screen
 * once whenever logout_flag has been stored. The back key is swallowed.
 */
package com.rennoren.qss.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.rennoren.framework.statusbar.AndroidBug5497Workaround;
import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.R;

public class SplashActivity extends AppCompatActivity {
    // true：调试webview; false：加载已发布版webview

    private boolean isDebug = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        StatusUtil.setUseStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusUtil.setSystemStatus(this, true, true);
        AndroidBug5497Workaround.assistActivity(this);

        // Routing by session runs only on creation. Later resumes react only to logout_flag.
        advertFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isDebug) {
            Intent it = new Intent(this, HtmlActivity.class);
            it.putExtra("htmlUrl", "file:///android_asset/webtest/index.html");
            startActivity(it);
            return;
        }

        // The flag is removed before navigating, so a single logout causes a single redirect.
        String logoutFlag = CacheUtil.getString("logout_flag");
        if (logoutFlag != null) {
            CacheUtil.remove("logout_flag");
            gotoLogin();
        }
    }

    /**
     * 广告页结束
     */
    private void advertFinish() {
        String sessionid = CacheUtil.getSessionid();    // 未登录时进入协议页，已登录时进入首页
        if (sessionid == null) {
            gotoLogin();
        }
        else {
            gotoMain();
        }
    }

    /**
     * 进入登录页
     */
    private void gotoLogin() {
        // Despite its name, gotoLogin opens the consent screen, and ProtocolActivity leads on to
        // LoginActivity.
        startActivity(new Intent(SplashActivity.this, ProtocolActivity.class));
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);// 渐渐显示效果
    }

    /**
     * 进入首页
     */
    private void gotoMain() {
        Intent it = new Intent(this, MainActivity.class);

        // 读取打开链接中的url参数
        Uri data = getIntent().getData();
        if (data != null) {
            // For a link carrying ?url=X, X is stored decoded under open_url. A link without that
            // parameter stores nothing.
            String url = data.getQueryParameter("url");
            if (url != null) {
                CacheUtil.setString("open_url", url);
            }
        }

        startActivity(it);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);// 渐渐显示效果
    }

    // 屏蔽物理返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatchKeyEvent sees both the down and the up event of the back key, and returning true
        // consumes both.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
