/*
 * Shows one of two HTML documents stored as raw resources in a WebView, under a matching title.
 * The choice depends only on whether the launching intent carries any extras. The back icon
 * finishes the activity.
 */
package com.rennoren.qss.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.util.TxtReader;
import com.rennoren.qss.R;

import java.io.InputStream;

public class ProtocolContentActivity extends AppCompatActivity {
    ImageView backIV;
    TextView titleTV;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_content);

        StatusUtil.setUseStatusBarColor(this, 0, Color.parseColor("#33000000"));
        StatusUtil.setSystemStatus(this, true, true);

        backIV = findViewById(R.id.backIV);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleTV = findViewById(R.id.titleTV);
        String html;
        // Any extras at all select the user agreement (protocol2). An intent with no extras gets
        // the privacy policy (protocol1).
        if (getIntent().getExtras() == null) {
            titleTV.setText("隐私政策");

            InputStream inputStream = this.getResources().openRawResource(R.raw.protocol1);
            // TxtReader reads the resource stream into the HTML string that is loaded at the end.
            html = TxtReader.getString(inputStream);
        }
        else {
            titleTV.setText("用户协议");

            InputStream inputStream = this.getResources().openRawResource(R.raw.protocol2);
            html = TxtReader.getString(inputStream);
        }

        webview = findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setSupportZoom(false);// 不支持缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
        // 2、SINGLE_COLUMN:适应屏幕，内容将自动缩放
        settings.setBuiltInZoomControls(false);// 是否显示缩放按钮，默认false
        // Display zoom controls only apply when built-in zoom is enabled, and the next line sets
        // built-in zoom to false.
        settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(false); // 设置缩放按钮
        settings.setLoadWithOverviewMode(false);
        // With the wide viewport off, the page lays out at the WebView's own width.
        settings.setUseWideViewPort(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setScrollbarFadingEnabled(false);
        webview.setScrollContainer(false);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // A null base URL makes the WebView use about:blank as the base, so the HTML is rendered
        // from the string with no site origin.
        webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
