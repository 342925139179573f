/*
 * Runs the Alipay authorization for the authInfo extra on a background thread. Back on the UI
 * thread, it returns the result map under result with RESULT_OK and closes the screen.
 */
package com.rennoren.qss.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.AuthTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝实名认证，结果以"result"返回
 */
public class RealActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String authInfo = getIntent().getStringExtra("authInfo");
        new Thread(() -> {
            Map<String, String> result = new AuthTask(RealActivity.this).authV2(authInfo, true);
            Intent intent = new Intent();
            // The result is copied into a HashMap because the extra needs a Serializable value and
            // the declared Map type is not one.
            intent.putExtra("result", (Serializable) new HashMap<>(result));
            runOnUiThread(() -> {
                setResult(RESULT_OK, intent);
                finish();
            });
        }).start();
    }
}
