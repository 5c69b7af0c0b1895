package com.evvario.electrician.wxapi;

import com.lc.baselib.pay.WXPayEntryBaseActivity;

/**
 * WeChat delivers the pay result to this exact class name; the handling is the library's.
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {
}
