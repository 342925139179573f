/*
 * Receives WeChat SDK callbacks for requests sent from this app. The IWXAPI, created with the
 * app's WeChat app id, parses the launching intent and calls back onReq or onResp on this
 * activity. The response handler shows a short toast for a denied or unrecognised result and
 * closes the activity in every case.
 */
package com.rennoren.qss.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.rennoren.framework.util.LogUtil;
import com.rennoren.qss.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("WXEntryActivity qss onCreate");
        // The api must exist before handleIntent is called; a failure while parsing the intent is
        // only printed, so the activity still opens.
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
        // setIntent makes later getIntent calls see this intent, which is then dispatched the same
        // way as in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
        LogUtil.e("WXEntryActivity qss onNewIntent");
    }


    @Override
    public void onReq(BaseReq request) {
        LogUtil.e("------------->WXEntryActivity qss微信请求结果：" + request.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.e("WXEntryActivity qss微信分享响应resp.errCode=" + resp.errCode);
        // Every branch calls finish; success and user cancel close without a toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //分享成功
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(context, "发送被拒绝", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                Toast.makeText(context, "发送完成", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
