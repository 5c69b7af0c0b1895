/*
 * Builds a WeChat PayReq from the extras, sends it through the open SDK, and finishes at once,
 * whether or not params were present; the payment result arrives elsewhere. start packs the map
 * into the Intent, and onCreate reads it back under the same key.
 */
package com.lc.baselib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * Hands a signed order to WeChat Pay and closes; the answer comes to WXPayEntryBaseActivity.
 */
public class PayActivity extends Activity {

    private static final String EXTRA_SIGN_PARAMS = "sign_params";

    /**
     * signParams: appid, partnerid ("parterid"), prepayid, Package, noncestr, timestamp, sign.
     */
    public static void start(Context context, HashMap<String, String> signParams) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(EXTRA_SIGN_PARAMS, signParams);
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_SIGN_PARAMS);
        if (params != null) {
            // The SDK client is created and registered with WXPayEntryBaseActivity.appId, not with
            // the appid in the map.
            IWXAPI api = WXAPIFactory.createWXAPI(this, WXPayEntryBaseActivity.appId);
            api.registerApp(WXPayEntryBaseActivity.appId);
            PayReq req = new PayReq();
            // Keys are read exactly as spelled, including the capital in "Package", and a missing
            // key leaves that field null.
            req.appId = params.get("appid");
            req.partnerId = params.get("parterid");
            req.prepayId = params.get("prepayid");
            req.packageValue = params.get("Package");
            req.nonceStr = params.get("noncestr");
            req.timeStamp = params.get("timestamp");
            req.sign = params.get("sign");
            api.sendReq(req);
        }
        finish();
    }
}
