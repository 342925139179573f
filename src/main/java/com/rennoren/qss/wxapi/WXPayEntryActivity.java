/*
 * Receives WeChat payment results: handleIntent on the IWXAPI, created with the app's WeChat app
 * id, parses the launching intent and calls onResp. For a pay response, the error code is stored
 * in the static WXUtil.payCode, where other code can read it, and the activity closes.
 */
package com.rennoren.qss.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rennoren.framework.util.LogUtil;
import com.rennoren.framework.util.WXUtil;
import com.rennoren.qss.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("WXPayEntryActivity qss onCreate");
        api = WXAPIFactory.createWXAPI(this, MyApplication.wxAppid, false);
        context = this;
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent before that intent is dispatched to the
        // handlers.
        setIntent(intent);
        api.handleIntent(intent, this);
        LogUtil.e("WXPayEntryActivity qss onNewIntent");
    }


    @Override
    public void onReq(BaseReq request) {
        LogUtil.e("------------->WXPayEntryActivity qss 微信请求结果：" + request.getType());
    }

    @Override
    public void onResp(BaseResp response) {
        LogUtil.e("------------->WXPayEntryActivity qss响应结果：" + response.getType());
        // Responses of any other type are only logged and leave the activity open.
        if (response.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtil.e("onPayFinish,errCode=" + response.errCode);
            WXUtil.payCode = response.errCode;
            finish();
        }
    }
}
