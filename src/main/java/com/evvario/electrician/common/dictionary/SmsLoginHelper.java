/*
 * Asks the server to send a login SMS code to a phone number after checking the number locally.
 * Empty input, and any length other than 11, is rejected with a toast before any request is made.
 * Otherwise the callback is told to show loading, then to hide it, and then gets the result.
 */
package com.evvario.electrician.common.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BaseFormRequest;
import com.lc.baselib.net.bean.BaseSxResult;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.LoginRes;
import com.evvario.electrician.common.callback.LoadingCallback;

public class SmsLoginHelper {

    public static void requestSmsCode(Context context, String phone, final SmsCallback callback) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(R.string.login_name_hint);
            return;
        }

        // Checks the length only: any 11-character string passes, and neither the digits nor the
        // format are checked.
        if (!TextUtils.isEmpty(phone) && phone.length() != 11) {
            ToastUtil.showToast(R.string.please_input_right_mobile);
            return;
        }

        if (callback != null) {
            callback.showLoading();
        }

        final BaseFormRequest req = new BaseFormRequest();
        req.addParam("phone", phone);
        req.targetUrl = ApiUrls.loginCodeUrl;
        HttpClient.getInstance().request(context, req, new HttpCallback<LoginRes>() {
            @Override
            public void onSuccess(LoginRes loginRes) throws Exception {
                if (callback != null) {
                    callback.hideLoading();
                    // The LoginRes is handed on as a BaseSxResult. onResult with null means the
                    // request failed.
                    callback.onResult(loginRes);
                }
            }

            @Override
            public void onFailure(int code, Object msg) {
                if (callback != null) {
                    callback.hideLoading();
                    callback.onResult(null);
                }
            }
        });
    }

    public interface SmsCallback extends LoadingCallback {
        void onResult(BaseSxResult result);
    }
}
