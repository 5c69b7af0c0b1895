/*
 * The hook installed with HttpClient.setErrorHandler: onRequest sees each config before it is
 * queued, checkResult sees each parsed envelope, and onError replaces the failure toast.
 */
package com.lc.baselib.net;

import android.content.Context;

import com.lc.baselib.net.bean.RequestCfgBean;

/**
 * Sees every request and answer before the callback does.
 */
public interface ResponseHandler {

    /**
     * Called with each parsed answer envelope; false swallows it.
     */
    boolean checkResult(Context context, Object result, boolean isJson);

    /**
     * Runs on the caller's thread and receives the same object twice, once cast to RequestCfgBean.
     */
    void onRequest(RequestCfgBean cfgBean, Object request);

    /**
     * A failure of a request whose showFailMsg is set: url, body, the failure object and the
     * message to show.
     */
    void onError(Context context, String url, String body, Object result, String msg);

    <T> T convert(String s);
}
