/*
 * Hosts five MyFragment pages in a ViewPager that is driven by a five-button RadioGroup tab bar,
 * and relays calls between the native side and the page shown in the current tab. The shared field
 * tabIndex decides which fragment receives every "name(json)" string built by callJS. Only
 * changeTab sets tabIndex. Tab clicks go through reloadX5Webview, which switches tabs through
 * changeTab and counts repeated clicks on the same tab. onResume restores the checked tab, sends
 * init, and then either opens a cached open_url in HtmlActivity or forwards clipboard text to the
 * page. Badges, scan results and a two-press back exit round out the screen.
 */
package com.rennoren.qss.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.statusbar.AndroidBug5497Workaround;
import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.ui.BadgeView;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.ClipboardUtil;
import com.rennoren.framework.util.LogUtil;
import com.rennoren.framework.util.ScanUtil;
import com.rennoren.framework.util.StringUtil;
import com.rennoren.qss.R;
import com.rennoren.qss.fragment.MyFragment;
import com.rennoren.qss.util.JDUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private RadioGroup tabRG;
    private RadioButton rb1, rb2, rb3, rb4, rb5;
    private Button badge1, badge2, badge3, badge4, badge5;
    private BadgeView badgeView1, badgeView2, badgeView3, badgeView4, badgeView5;
    /**
     * Time in milliseconds of the last back press that showed the toast. Because it starts at 0,
     * the first press always gives a difference above 2000 and shows the toast.
     */
    private long firstTime = 0;

    /**
     * Index 0 to 4 of the current tab, 0 by default. It is assigned only in changeTab, and both
     * callJS and onResume read it.
     */
    private int tabIndex;
    /**
     * The run of recent clicks, which only ever holds repeats of one tab. It is cleared when a
     * different tab is clicked, in changeTab, and after each five-entry check.
     */
    private List<Integer> clickTabArray = new ArrayList<>();

    /**
     * Constructor arguments 0 to 4 match the tab positions, and fragmentList below adds them in
     * the same order, so the pager position equals the tab index.
     */
    private MyFragment fragment1 = new MyFragment(0);
    private MyFragment fragment2 = new MyFragment(1);
    private MyFragment fragment3 = new MyFragment(2);
    private MyFragment fragment4 = new MyFragment(3);
    private MyFragment fragment5 = new MyFragment(4);
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Colours the status bar with a translucent black whose alpha is 0x33.
        StatusUtil.setUseStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusUtil.setSystemStatus(this, true, false);
        AndroidBug5497Workaround.assistActivity(this);  // 修复输入框被键盘遮住的问题

        JDUtil.init();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check only changes the radio selection. The handlers set in initView are click
        // listeners, so this neither switches pages nor counts clicks. Any value outside 0 to 4
        // falls through with no change.
        switch (tabIndex) {
            case 0:
                tabRG.check(R.id.rb1);
                break;
            case 1:
                tabRG.check(R.id.rb2);
                break;
            case 2:
                tabRG.check(R.id.rb3);
                break;
            case 3:
                tabRG.check(R.id.rb4);
                break;
            case 4:
                tabRG.check(R.id.rb5);
                break;
        }
        // With an empty argument, the string sent to the current fragment is "init()".
        callJS("init", "");

        // 如果有要加载的的url
        String openUrl = CacheUtil.getString("open_url");
        if (openUrl != null) {
            CacheUtil.remove("open_url");
            Intent it = new Intent(this, HtmlActivity.class);
            it.putExtra("htmlUrl", openUrl);
            startActivity(it);
        }
        else {
            // 读取剪切板内容传入h5
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    String clipboardContent = ClipboardUtil.getClipboardContent(MainActivity.this);
                    LogUtil.e("MainActivity clipboardContent=" + clipboardContent);
                    if (!StringUtil.isEmpty(clipboardContent)) {
                        // toJSONString quotes and escapes the text into a JavaScript string
                        // literal, so abc becomes clipboardCallback("abc").
                        callJS("clipboardCallback", JSON.toJSONString(clipboardContent));
                    }
                }
            });
        }
    }

    private void initView() {
        tabRG = findViewById(R.id.tabRG);
        rb1 = findViewById(R.id.rb1);
        rb2 = findViewById(R.id.rb2);
        rb3 = findViewById(R.id.rb3);
        rb4 = findViewById(R.id.rb4);
        rb5 = findViewById(R.id.rb5);

        badge1 = findViewById(R.id.badge1);
        badge2 = findViewById(R.id.badge2);
        badge3 = findViewById(R.id.badge3);
        badge4 = findViewById(R.id.badge4);
        badge5 = findViewById(R.id.badge5);

        badgeView1 = new BadgeView(this, badge1);
        badgeView2 = new BadgeView(this, badge2);
        badgeView3 = new BadgeView(this, badge3);
        badgeView4 = new BadgeView(this, badge4);
        badgeView5 = new BadgeView(this, badge5);

        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);
        fragmentList.add(fragment4);
        fragmentList.add(fragment5);

        viewPager = findViewById(R.id.viewPager);
        // The adapter hands out the pre-built instances from fragmentList instead of creating new
        // ones, so fragment1 to fragment5 remain the objects that callJS talks to.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);

        // Each button passes its own tab index, 0 to 4 from rb1 to rb5.
        rb1.setOnClickListener(view -> {
            reloadX5Webview(0);
        });
        rb2.setOnClickListener(view -> {
            reloadX5Webview(1);
        });
        rb3.setOnClickListener(view -> {
            reloadX5Webview(2);
        });
        rb4.setOnClickListener(view -> {
            reloadX5Webview(3);
        });
        rb5.setOnClickListener(view -> {
            reloadX5Webview(4);
        });
    }

    /**
     * 切换到点击的tab；连续点击同一tab 5次时，刷新该tab的X5WebView
     */
    public void reloadX5Webview(int tab) {
        // Switching tabs runs changeTab, which clears clickTabArray. The click that causes a
        // switch therefore starts a new run of length 1.
        if (tab != tabIndex) {
            changeTab(tab, null);
        }

        // A click on a tab other than the last recorded one discards the run, so every entry left
        // in the list equals tab.
        if (clickTabArray.size() > 0) {
            int lastIndex = clickTabArray.get(clickTabArray.size() - 1);
            if (lastIndex != tab) {
                clickTabArray.clear();
            }
        }

        clickTabArray.add(tab);
        // Because the list is cleared at size 5, it never grows past five. Example: tab 2 is
        // current and is clicked five times, giving [2,2,2,2,2], count 5, and a reload. A click on
        // tab 1 in between restarts the run.
        if (clickTabArray.size() >= 5) {
            int count = 0;
            for (int i = 0; i < clickTabArray.size(); i++) {
                int item = clickTabArray.get(i);
                if (item == tab) {
                    count++;
                }
                else {
                    break;
                }
            }
            clickTabArray.clear();

            if (count >= 5) {
                // getFragment maps tab to the same instance that the pager shows.
                MyFragment fragment = getFragment(tab);
                fragment.x5WebView.reload(); // 重新加载当前页
            }
        }
    }

    /**
     * 切换tab
     */
    public void changeTab(int tab, String tabParam) {

        // Any explicit tab change resets the repeat-click run.
        clickTabArray.clear();

        viewPager.setCurrentItem(tab);
        // tabIndex must be set before the callJS calls below, so that init reaches the newly
        // selected fragment rather than the previous one.
        tabIndex = tab;

        // Values outside 0 to 4 still move the pager and set tabIndex, but no button is restyled.
        if (tab == 0) {
            setTabBarSelectStyle(rb1, R.mipmap.tab01_on);
        }
        else if (tab == 1) {
            setTabBarSelectStyle(rb2, R.mipmap.tab02_on);
        }
        else if (tab == 2) {
            setTabBarSelectStyle(rb3, R.mipmap.tab03_on);
        }
        else if (tab == 3) {
            setTabBarSelectStyle(rb4, R.mipmap.tab04_on);
        }
        else if (tab == 4) {
            setTabBarSelectStyle(rb5, R.mipmap.tab05_on);
        }
        // With null the page gets init(). Otherwise, tabParam "abc" becomes init({"param":"abc"}).
        if (tabParam == null) {
            callJS("init", "");
        }
        else {
            // Object转String最好的办法是使用JSON.toJSONString(object)，而不是使用object.toString
            JSONObject params = new JSONObject();
            params.put("param", tabParam);
            callJS("init", params.toJSONString());
        }
    }

    /**
     * 设置tab的样式
     */
    private void setTabBarSelectStyle(RadioButton rb, int selectImg) {
        // Every button is first reset to its unselected icon and secondColor, then the chosen one
        // gets selectImg and mainColor. This leaves exactly one highlighted button. The icon goes
        // in the top drawable slot.
        rb1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab01, 0, 0);
        rb2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab02, 0, 0);
        rb3.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab03, 0, 0);
        rb4.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab04, 0, 0);
        rb5.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.tab05, 0, 0);

        rb1.setTextColor(getResources().getColor(R.color.secondColor));
        rb2.setTextColor(getResources().getColor(R.color.secondColor));
        rb3.setTextColor(getResources().getColor(R.color.secondColor));
        rb4.setTextColor(getResources().getColor(R.color.secondColor));
        rb5.setTextColor(getResources().getColor(R.color.secondColor));

        rb.setCompoundDrawablesRelativeWithIntrinsicBounds(0, selectImg, 0, 0);
        rb.setTextColor(getResources().getColor(R.color.mainColor));
    }

    /**
     * 调用js方法xxx(jsonStr)
     */
    public void callJS(String strFunc, String jsonStr) {
        // jsonStr is inserted raw between the parentheses, so callers must pass text that is
        // already a valid script argument. If tabIndex is outside 0 to 4, nothing is sent.
        if (tabIndex == 0) {
            fragment1.callJS(strFunc + "(" + jsonStr + ")");
        }
        else if (tabIndex == 1) {
            fragment2.callJS(strFunc + "(" + jsonStr + ")");
        }
        else if (tabIndex == 2) {
            fragment3.callJS(strFunc + "(" + jsonStr + ")");
        }
        else if (tabIndex == 3) {
            fragment4.callJS(strFunc + "(" + jsonStr + ")");
        }
        else if (tabIndex == 4) {
            fragment5.callJS(strFunc + "(" + jsonStr + ")");
        }
    }

    /**
     * 返回指定tab的fragment
     */
    private MyFragment getFragment(int tab) {
        // Any tab other than 0 to 3, including negatives, returns fragment5.
        if (tab == 0) {
            return fragment1;
        }
        else if (tab == 1) {
            return fragment2;
        }
        else if (tab == 2) {
            return fragment3;
        }
        else if (tab == 3) {
            return fragment4;
        }
        else {
            return fragment5;
        }
    }

    /**
     * 显示提示消息
     */
    public void setBadge(int tab, int badgeCount) {
        BadgeView badgeView = getByIndex(tab);
        // Zero or a negative count hides the badge. A count above 99 is capped, so 150 shows "99+"
        // while 7 shows "7". Position, colours and size are applied again on every show.
        if (badgeCount <= 0) {
            badgeView.hide();
        }
        else {
            if (badgeCount > 99) {
                badgeView.setText("99+");
            }
            else {
                badgeView.setText("" + badgeCount);
            }
            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setBadgeBackgroundColor(Color.RED);
            badgeView.setTextSize(12);

            // The first argument of setBadgeMargin is a horizontal offset of 50 and the second a
            // vertical offset of 5.
            int leftMargin = 50;
            badgeView.setBadgeMargin(leftMargin, 5);
            badgeView.show();
        }
    }

    /**
     * Uses the same mapping as getFragment, so any index other than 0 to 3 returns badgeView5.
     */
    private BadgeView getByIndex(int index) {
        if (index == 0) {
            return badgeView1;
        }
        else if (index == 1) {
            return badgeView2;
        }
        else if (index == 2) {
            return badgeView3;
        }
        else if (index == 3) {
            return badgeView4;
        }
        else {
            return badgeView5;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1001 is handled. Every other result or code is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1001:
                        if (data == null) {
                            return;
                        }
                        // The scanned text is JSON-quoted before reaching the page, in the same
                        // way as the clipboard text.
                        String content = ScanUtil.getScanContent(data);
                        callJS("scanCallback", JSON.toJSONString(content));
                        return;
                    default:
                        return;
                }
            default:
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Example: a press at 10000 ms is more than 2000 after 0, so it toasts and stores
            // 10000. A press at 11500 is 1500 later and goes home. A press at 13000 is 3000 after
            // the stored 10000 and toasts again.
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;// 更新firstTime
                return true;
            }
            else {
                // 两次按键小于2秒时，返回桌面
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
