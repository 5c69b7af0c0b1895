package com.evvario.electrician.login;

import com.lc.baselib.view.WebViewDefAct;

/**
 * The agreement pages (service agreement, privacy statement): the plain web page with BundleParams
 * "web_url" and "web_title". It can open before the user has agreed, so it needs nothing else.
 */
public class PrivacyStatementWebViewAct extends WebViewDefAct {
}
