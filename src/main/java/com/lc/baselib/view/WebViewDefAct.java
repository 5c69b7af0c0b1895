/*
 * Builds its layout in code: a top bar with a back label and a centered title, then a WebView that
 * fills the rest. The URL and title come from BundleParamsBean extras; back steps through web
 * history first and leaves the page only when there is none, and the WebView is destroyed with the
 * activity.
 */
package com.lc.baselib.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lc.baselib.net.bean.BundleParamsBean;

/**
 * A web page with a title bar: params "web_url" and "web_title".
 */
public class WebViewDefAct extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BundleParamsBean params = BundleParamsBean.getParamsBean(getIntent().getExtras());
        float density = getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp turned into pixels by hand; at density 3 that is 36 px on every side.
        int pad = (int) (12 * density);
        bar.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = new TextView(this);
        title.setText(params.getStrParam("web_title"));
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        bar.addView(back);
        // Width 0 with weight 1 gives the title all the space left after the back label, so it
        // centers within that space.
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 fills the height left below the bar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(params.getStrParam("web_url"));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and only then closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
