/*
 * Turns a bracketed agreement title inside styled text into a clickable link that opens a web page
 * for that title. onClick picks the page by comparing the span's own text against three fixed
 * titles. updateDrawState colours the linked run and can underline it when the text is drawn.
 */
package com.evvario.electrician.common.dictionary;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.view.WebViewDefAct;
import com.evvario.electrician.R;
import com.evvario.electrician.login.PrivacyStatementWebViewAct;

public class AgreementSpan extends ClickableSpan implements View.OnClickListener {

    Context context;
    String text;
    /**
     * Zero means no colour was given, and updateDrawState then falls back to the green colour
     * resource. Any other value is read as a colour resource id, not as a raw ARGB colour.
     */
    int textColor = 0;
    boolean underline = false;

    public AgreementSpan(Context context, String text, int textColor, boolean underline) {
        this.context = context;
        this.text = text;
        this.textColor = textColor;
        this.underline = underline;
    }

    public AgreementSpan(Context context, String text, int textColor) {
        this(context, text, textColor, false);
    }

    @Override
    public void onClick(View v) {
        // Stays empty when the text matches none of the titles, so an unknown title still opens
        // PrivacyStatementWebViewAct, with an empty web_url.
        String webUrl = "";
        if (TextUtils.equals("《服务协议》", text)) {
            // The current time is appended as the t query parameter so each URL differs, which
            // keeps a cached copy of the page from being reused.
            webUrl = "https://oss.app.example/app/h5/agreement/use.html?t=" + System.currentTimeMillis();
        } else if (TextUtils.equals("《隐私政策》", text)) {
            webUrl = "https://oss.app.example/app/h5/agreement/private.html?t=" + System.currentTimeMillis();
        } else if (TextUtils.equals("《保证金充值说明》", text)) {
            // The deposit description is a local asset page shown in WebViewDefAct with a fixed
            // title. The early return skips the shared navigation below.
            BundleParamsBean bundleParamsBean = new BundleParamsBean();
            bundleParamsBean.addParam("web_title", "保证金充值说明");
            bundleParamsBean.addParam("web_url", "file:///android_asset/h5/deposit_desc.html");
            NavigationUtil.startPage(context, WebViewDefAct.class, bundleParamsBean);
            return;
        }
        BundleParamsBean bundleParamsBean = new BundleParamsBean();
        bundleParamsBean.addParam("web_url", webUrl);
        // The page title is the span text with its book-title brackets stripped, e.g. 《隐私政策》
        // becomes 隐私政策.
        bundleParamsBean.addParam("web_title", text.replace("《", "").replace("》", ""));
        NavigationUtil.startPage(context, PrivacyStatementWebViewAct.class, bundleParamsBean);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (textColor == 0) {
            ds.setColor(context.getResources().getColor(R.color.color_0dba54));
        } else {
            ds.setColor(context.getResources().getColor(textColor));
        }

        ds.setUnderlineText(underline);
        // Drops any shadow the paint carries over from the surrounding text, so the link draws
        // flat.
        ds.clearShadowLayer();
    }
}
