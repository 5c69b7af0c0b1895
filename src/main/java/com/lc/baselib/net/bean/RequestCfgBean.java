/*
 * HttpClient leaves these three fields out of the JSON body, so a subclass's fields alone form it.
 */
package com.lc.baselib.net.bean;

import java.util.HashMap;

/**
 * A request: where it goes, its headers and whether a failure is toasted. The public fields a
 * subclass adds are the JSON body.
 */
public class RequestCfgBean {

    public String targetUrl;

    public boolean showFailMsg = true;

    public HashMap<String, String> headMap;
}
