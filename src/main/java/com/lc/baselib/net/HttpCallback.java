/*
 * HttpClient reads T from the anonymous subclass's type argument to choose how to parse the
 * answer.
 */
package com.lc.baselib.net;

/**
 * The answer to a request, on the main thread. T is a BaseSxResult (sub)class for the whole
 * envelope, or any other bean for the envelope's result alone.
 */
public abstract class HttpCallback<T> {

    /**
     * Exceptions thrown here are caught and printed by HttpClient.
     */
    public abstract void onSuccess(T t) throws Exception;

    /**
     * A code other than 200 with the answer's message; a network or parse error has a negative code.
     */
    public void onFailure(int code, Object err) {
    }
}
