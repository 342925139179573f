/*
 * Starts a ZXing barcode scan with the beep off and reads the scanned text from the result intent,
 * which arrives in onActivityResult with request code 1001.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.client.android.Intents;

/**
 * 扫码，结果以请求码1001返回
 */
public class ScanUtil {

    public static void scan(Activity activity) {
        new IntentIntegrator(activity).setRequestCode(1001).setBeepEnabled(false).initiateScan();
    }

    public static String getScanContent(Intent data) {
        return data.getStringExtra(Intents.Scan.RESULT);
    }
}
