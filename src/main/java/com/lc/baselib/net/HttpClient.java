/*
 * Runs each request on a TaskExecutor thread and hands the answer back on the main thread. request
 * registers a Call in the shared calls list. send builds and posts the body and returns the reply
 * as a string, or null when there is no stream. deliver, which runs on the main thread, parses the
 * envelope, lets the error handler veto it, and then routes to onSuccess or failure. cancel and
 * reset mark Calls as canceled and drop them, so an answer posted later is discarded. The calls
 * list has its own lock, because the caller's thread and the main thread both change it.
 */
package com.lc.baselib.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lc.baselib.net.bean.BaseFormRequest;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.RequestCfgBean;
import com.lc.baselib.net.executor.TaskExecutor;
import com.lc.baselib.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Sends requests: a RequestCfgBean as a JSON POST of its own fields, a BaseFormRequest as a form
 * POST, both to targetUrl with headMap as headers. The answer envelope {code, message, result}
 * goes to the error handler first, then to the callback on the main thread.
 */
public class HttpClient {

    public static final int SUCCESS_CODE = 200;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static HttpClient instance;

    /**
     * The body of a RequestCfgBean is its subclass's fields.
     */
    private final Gson bodyGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Skips targetUrl, showFailMsg and headMap, which RequestCfgBean declares, so only
            // subclass fields form the JSON body.
            return f.getDeclaringClass() == RequestCfgBean.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * Plain Gson for answers, so the exclusion above does not affect parsing.
     */
    private final Gson gson = new Gson();

    /**
     * Calls not yet answered or cancelled; every access locks the list, because request, cancel
     * and reset may run on threads other than the main-thread removal.
     */
    private final List<Call> calls = new ArrayList<>();

    /**
     * Optional; when it is null, failures are toasted directly and no answer is vetoed.
     */
    private ResponseHandler errorHandler;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void setErrorHandler(ResponseHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public <T> void request(final Context context, Object req, final HttpCallback<T> callback) {
        // A req that is not a RequestCfgBean throws ClassCastException on the calling thread
        // before anything is sent.
        final RequestCfgBean cfg = (RequestCfgBean) req;
        if (errorHandler != null) {
            errorHandler.onRequest(cfg, req);
        }
        // The URL becomes the Call's tag, so cancel with that URL stops every pending call to it.
        final Call call = new Call(cfg.targetUrl);
        synchronized (calls) {
            calls.add(call);
        }
        final Handler mainHandler = TaskExecutor.getInstance().getMainHandler();
        // future is set only after submit returns; a cancel that comes earlier still sets
        // canceled, so the callback is skipped.
        call.future = TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                // An IOException, including the one that a cancel's disconnect causes, becomes a
                // null body, which deliver reports as a network failure unless the call was
                // cancelled.
                try {
                    body = send(call, cfg);
                } catch (IOException e) {
                    body = null;
                }
                final String answer = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed before the canceled check, so a finished call never stays in the
                        // list.
                        synchronized (calls) {
                            calls.remove(call);
                        }
                        // canceled is volatile, so a cancel made on any thread before this
                        // runnable runs suppresses the callback.
                        if (!call.canceled) {
                            deliver(context, cfg, answer, callback);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops the calls to this URL; their callbacks are not called.
     */
    public void cancel(String tag) {
        // Iterates a copy so that removing inside the loop cannot throw
        // ConcurrentModificationException; a null tag matches calls whose targetUrl is null.
        synchronized (calls) {
            for (Call call : new ArrayList<>(calls)) {
                if (TextUtils.equals(tag, call.tag)) {
                    call.cancel();
                    calls.remove(call);
                }
            }
        }
    }

    /**
     * Stops every call in flight (the session ended).
     */
    public void reset() {
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }

    private String send(Call call, RequestCfgBean cfg) throws IOException {
        String contentType;
        String body;
        // Form requests send only their params; every other config sends its subclass fields as
        // JSON.
        if (cfg instanceof BaseFormRequest) {
            contentType = "application/x-www-form-urlencoded;charset=UTF-8";
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : ((BaseFormRequest) cfg).getParams().entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // URL-encodes keys and values in insertion order; for params a=1 and b="x y", the
                // body is a=1&b=x+y.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            body = form.toString();
        } else {
            contentType = "application/json;charset=UTF-8";
            body = bodyGson.toJson(cfg);
        }
        // conn is stored on the Call before connecting, so cancel can disconnect a blocked connect
        // or read.
        HttpURLConnection conn = (HttpURLConnection) new URL(cfg.targetUrl).openConnection();
        call.conn = conn;
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Headers with null values are skipped; a Content-Type header in headMap replaces the
            // one set above.
            if (cfg.headMap != null) {
                for (Map.Entry<String, String> entry : cfg.headMap.entrySet()) {
                    if (entry.getValue() != null) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = conn.getResponseCode();
            // Error statuses are read from the error stream, so the server's envelope still
            // reaches deliver; a missing stream returns null, which counts as a network failure.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on every path, including exceptions.
            conn.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(Context context, RequestCfgBean cfg, String body, HttpCallback<T> callback) {
        // Decides whether T is the envelope itself or only its result. For
        // HttpCallback<BaseSxResult<List<String>>>, whole is true; for HttpCallback<List<String>>,
        // the answer is parsed as BaseSxResult<List<String>>, and onSuccess gets its result.
        Type type = resultType(callback);
        boolean whole = type instanceof Class ? BaseSxResult.class.isAssignableFrom((Class<?>) type)
                : type instanceof ParameterizedType && BaseSxResult.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType());
        // A null body means an IO failure or no stream, reported with code -1.
        if (body == null) {
            failure(context, cfg, null, callback, -1, "网络连接失败，请检查网络");
            return;
        }
        BaseSxResult<?> envelope;
        Object payload;
        try {
            JsonElement json = JsonParser.parseString(body);
            // JSON that is not an object with a code field counts as a parse failure with code -2,
            // and a parse exception ends the same way.
            if (!json.isJsonObject() || !((JsonObject) json).has("code")) {
                failure(context, cfg, body, callback, -2, "数据解析失败");
                return;
            }
            if (whole) {
                envelope = gson.fromJson(json, type);
                payload = envelope;
            } else {
                envelope = gson.fromJson(json, TypeToken.getParameterized(BaseSxResult.class, type).getType());
                payload = envelope.result;
            }
        } catch (RuntimeException e) {
            failure(context, cfg, body, callback, -2, "数据解析失败");
            return;
        }
        // A false from the handler stops delivery entirely, so neither onSuccess nor onFailure is
        // called.
        if (errorHandler != null && !errorHandler.checkResult(context, envelope, true)) {
            return;
        }
        // With directReturn, envelopes whose code is not 200 also go to onSuccess.
        boolean directReturn = cfg instanceof BaseFormRequest && ((BaseFormRequest) cfg).directReturn;
        // Otherwise a code such as 500 reaches onFailure(500, message).
        if (envelope.code != SUCCESS_CODE && !directReturn) {
            failure(context, cfg, body, callback, envelope.code, envelope.message);
            return;
        }
        // An exception from onSuccess is printed and is not turned into a failure.
        if (callback != null) {
            try {
                callback.onSuccess((T) payload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback gets the code and the message; the message is toasted when showFailMsg is set.
     */
    private void failure(Context context, RequestCfgBean cfg, String body, HttpCallback<?> callback, int code, String message) {
        // Nothing is shown for an empty message, and a set handler gets onError in place of the
        // toast; onFailure runs either way.
        if (cfg.showFailMsg && !TextUtils.isEmpty(message)) {
            if (errorHandler != null) {
                errorHandler.onError(context, cfg.targetUrl, body, message, message);
            } else {
                ToastUtils.showToast(context, message);
            }
        }
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    /**
     * The type argument of the callback's anonymous class; BaseSxResult when there is none.
     */
    private static Type resultType(HttpCallback<?> callback) {
        // Only the direct superclass is inspected, so a deeper subclass, a raw HttpCallback or
        // HttpCallback<Object> falls back to BaseSxResult, meaning the whole envelope is
        // delivered.
        if (callback != null) {
            Type superType = callback.getClass().getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if ((arg instanceof Class && arg != Object.class) || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return BaseSxResult.class;
    }

    /**
     * One request's cancel state, shared by the caller, the worker that sets conn and the main
     * thread that reads canceled.
     */
    private static class Call {
        final String tag;
        volatile boolean canceled;
        volatile HttpURLConnection conn;
        Future<?> future;

        Call(String tag) {
            this.tag = tag;
        }

        void cancel() {
            canceled = true;
            // Disconnecting aborts a blocked connect or read, and cancel(true) interrupts the
            // worker if it is still running.
            if (conn != null) {
                conn.disconnect();
            }
            if (future != null) {
                future.cancel(true);
            }
        }
    }
}
