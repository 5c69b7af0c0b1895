/*
 * Base for the app's body requests: each subclass instance gets a "token" header from UserSession
 * when constructed.
 */
package com.evvario.electrician.common.bean;

import com.evvario.electrician.common.dictionary.UserSession;

import java.util.HashMap;

public class AppBaseRequest extends BaseRequest {

    public AppBaseRequest() {
        if (headMap == null) {
            headMap = new HashMap<>();
        }
        // The header map is created only if the parent left it null, so any headers it already set
        // survive.
        headMap.put("token", UserSession.getToken());
    }

}
