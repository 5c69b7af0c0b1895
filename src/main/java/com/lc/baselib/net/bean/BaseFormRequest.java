/*
 * A form-posted request: HttpClient sends only the params added here, not the class's fields.
 */
package com.lc.baselib.net.bean;

import java.util.LinkedHashMap;

/**
 * A request sent as an x-www-form-urlencoded body of the params added.
 */
public class BaseFormRequest extends RequestCfgBean {

    /**
     * The callback gets the result whatever the answer's code.
     */
    public boolean directReturn;

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * A null value is sent as an empty string, and a repeated key replaces the value but keeps its
     * first position.
     */
    public void addParam(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
    }

    public LinkedHashMap<String, String> getParams() {
        return params;
    }
}
