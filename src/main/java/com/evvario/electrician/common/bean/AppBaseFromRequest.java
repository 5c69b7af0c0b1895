/*
 * Base for form-style requests built on the library's BaseFormRequest, stamping the session token
 * into the header map as soon as the object is constructed.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseFormRequest;
import com.evvario.electrician.common.dictionary.UserSession;

import java.util.HashMap;

public class AppBaseFromRequest extends BaseFormRequest {

    public AppBaseFromRequest() {
        if (headMap == null) {
            headMap = new HashMap<>();
        }
        // The token is read once, here, so a request built before login or a token change keeps
        // the value current at construction.
        headMap.put("token", UserSession.getToken());
    }


}
