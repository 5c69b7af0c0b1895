/*
 * Gson fills these fields from the answer, and the callback's type sets the type of result.
 */
package com.lc.baselib.net.bean;

/**
 * The answer envelope {code, message, result}; code 200 is success.
 */
public class BaseSxResult<T> {

    public int code;

    public String message;

    public T result;
}
