/*
 * Hooks into the shared HTTP client to screen responses and show errors as toasts. checkResult
 * treats result codes 1006 and 1008 as a lost session: while a user is logged in it shows the
 * server message, resets the client and logs out. onError toasts any non-empty message.
 */
package com.evvario.electrician.common.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.ResponseHandler;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.RequestCfgBean;

public class ApiErrorHandler implements ResponseHandler {


    /**
     * Returning true lets the response through, and false stops it. A null object or any object
     * that is not a BaseSxResult passes. For 1006 or 1008 the result is false whether or not a
     * user is logged in, but the toast, reset and logout happen only while logged in, so later
     * responses with these codes after logout stay silent.
     */
    @Override
    public boolean checkResult(Context context, Object object, boolean isJson) {
        if (object == null) {
            return true;
        }
        int code = 0;
        if (object instanceof BaseSxResult) {
            code = ((BaseSxResult) object).code;
            if (code == 1006 || code == 1008) {
                if (!UserSession.isLoggedIn()) {
                    return false;
                }
                ToastUtil.showToast(((BaseSxResult) object).message);
                HttpClient.getInstance().reset();
                SessionManager.getInstance().logout(context);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequest(RequestCfgBean cfgBean, Object object) {

    }

    @Override
    public void onError(Context context, String url, String body, Object result, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(msg);
        }
    }
    @Override
    public <T> T convert(String s) {
        // The string is returned unchanged under the caller's type parameter, and no parsing
        // happens here.
        return (T) s;
    }
}
