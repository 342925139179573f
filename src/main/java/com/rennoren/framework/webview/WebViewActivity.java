/*
 * Standalone activity that shows one URL in a plain Android WebView under a title bar.
 * DefaultJSFunctionImpl.openWebview starts it with the "htmlUrl" and "htmlTitle" extras. The title
 * comes from "htmlTitle" when given, otherwise from the page's own title once loading finishes.
 * The back icon and the hardware back key go through the WebView history before closing the
 * activity.
 */
package com.rennoren.framework.webview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennoren.framework.R;
import com.rennoren.framework.statusbar.AndroidBug5497Workaround;
import com.rennoren.framework.statusbar.StatusUtil;

/**
 * 简版浏览器
 */
public class WebViewActivity extends AppCompatActivity {

    protected ImageView backIV;
    protected TextView leftTV;
    protected TextView titleTV;
    protected TextView rightTV;
    protected ImageView rightIV;
    protected ProgressBar progressBar;
    WebView webView;
    String htmlUrl;
    String htmlTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        StatusUtil.setUseStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusUtil.setSystemStatus(this, true, true);
        AndroidBug5497Workaround.assistActivity(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        backIV = findViewById(R.id.backIV);
        leftTV = findViewById(R.id.leftTV);
        titleTV = findViewById(R.id.titleTV);
        rightTV = findViewById(R.id.rightTV);
        rightIV = findViewById(R.id.rightIV);
        rightIV.setImageResource(android.R.drawable.ic_menu_search);

        backIV.setVisibility(View.VISIBLE);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with "htmlUrl", or getExtras returns null and this line
        // fails.
        htmlUrl = extras.getString("htmlUrl");
        htmlTitle = extras.getString("htmlTitle");

        if (htmlTitle != null) {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(htmlTitle);
        } else {
            titleTV.setVisibility(View.INVISIBLE);
        }

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                String title = view.getTitle();
                // Runs only when no title was passed in. A page title that is blank or contains
                // ".html" or "http" hides the title bar text; "index.html" is hidden, while
                // "Orders" is shown.
                if (!TextUtils.isEmpty(title) && htmlTitle == null) {
                    //判断网页标题是否带有.html或者http
                    if (title != null && title.trim().length() > 0 && title.indexOf(".html") == -1 && title.indexOf("http") == -1) {
                        titleTV.setVisibility(View.VISIBLE);
                        titleTV.setText(title);
                    } else {
                        titleTV.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
        webView.loadUrl(htmlUrl);

        backIV.setVisibility(View.VISIBLE);
        // Goes back through the WebView history before closing. LOAD_NO_CACHE is set first so the
        // earlier page is fetched again, and it stays set for the rest of this activity.
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Closes the activity at once, whatever the WebView history holds.
        leftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back icon: the hardware back key steps through the WebView history without
        // cache, and only closes the activity when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
