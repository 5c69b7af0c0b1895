/*
 * Opens the member centre page through WebViewDefAct and, once the page is built, finds the
 * WebView in the window's view tree. It then turns on JavaScript and exposes a bridge under the
 * name "android", which gives the page the session token, the user info as JSON and a way to close
 * the activity.
 */
package com.evvario.electrician.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lc.baselib.view.WebViewDefAct;
import com.evvario.electrician.common.dictionary.UserSession;

/**
 * The member centre web page (BundleParams "web_url", "web_title"). The page may call
 * {@code window.android.getToken()}, {@code getUserInfo()} (JSON) and {@code close()}.
 */
public class MemberCenterAct extends WebViewDefAct {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A depth-first search from the decor view, so the first WebView in child order wins; if
        // there is none, the page runs without the bridge.
        WebView webView = findWebView(getWindow().getDecorView());
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new Bridge(), "android");
            // The page was loaded before the bridge existed; load it again to see it.
            webView.reload();
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private class Bridge {
        @JavascriptInterface
        public String getToken() {
            return UserSession.getToken();
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Gson turns a null user info into the text "null", so the page always gets a string.
            return new Gson().toJson(UserSession.getUserInfo());
        }

        @JavascriptInterface
        public void close() {
            // JavascriptInterface methods run on a WebView background thread, so finish is posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
