/*
 * Receives WeChat's callback intent, hands it to the WeChat open SDK and reports a pay response to
 * the static payListener before closing. appId must be set before the activity is created, because
 * onCreate builds the API object from it; onNewIntent reuses that object for later intents.
 */
package com.lc.baselib.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lc.baselib.pay.listener.PayResultListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens the app's wxapi.WXPayEntryActivity (a subclass) with the pay answer; payListener
 * gets whether it succeeded.
 */
public class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    public static String appId;

    public static PayResultListener payListener;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, appId);
        // An intent that the SDK does not handle closes the page at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored, and the page still finishes below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payListener != null) {
            payListener.onPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        finish();
    }
}
