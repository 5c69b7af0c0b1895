/*
 * Base for the app's activities: it wraps the content view built by BaseFragAct in an optional
 * title bar and supplies the app's loading dialog. onCreate reads the launch params,
 * createContentView decides whether to wrap, and initTitle fills the bar afterwards. The static
 * helpers addTitleBar and setTitleBar are shared with AppBaseFrg, so activities and fragments get
 * the same bar.
 */
package com.evvario.electrician.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evvario.electrician.R;
import com.evvario.electrician.common.dialog.LoadingDialog;
import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.bean.BundleParamsBean;

/**
 * The app's activity base: the page params from the Intent, the title bar (layout_title_bar above
 * the page when hasTitleBar()) and the app's loading dialog.
 */
public abstract class AppBaseAct extends BaseFragAct {

    /** The params the page was started with ("json_params" extra). */
    protected BundleParamsBean params;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Filled before super.onCreate, so anything the base class runs during creation, such as
        // building the content view, can already read params.
        params = BundleParamsBean.getParamsBean(getIntent().getExtras());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View content = super.createContentView(inflater);
        if (!hasTitleBar()) {
            return content;
        }
        // The back button finishes the activity. Its visibility is set here from hasBackButton()
        // once, at creation, and a later initTitle call can change it.
        View page = addTitleBar(inflater, content, v -> finish());
        page.findViewById(R.id.title_bar_back).setVisibility(hasBackButton() ? View.VISIBLE : View.GONE);
        return page;
    }

    /** Whether the page gets the title bar. */
    public boolean hasTitleBar() {
        return false;
    }

    public void initTitle(int titleRes, boolean showBack) {
        initTitle(getString(titleRes), showBack);
    }

    /** Sets the title bar's text and back button; does nothing on a page without a title bar. */
    public void initTitle(String title, boolean showBack) {
        // Both ids are looked up in the whole activity. On a page without the bar the title view
        // is null, so setTitleBar returns early.
        setTitleBar(findViewById(R.id.title_bar_title), findViewById(R.id.title_bar_back), title, showBack);
    }

    @Override
    protected DialogFragment createLoadingDialog() {
        return LoadingDialog.newInstance();
    }

    /** A vertical page: the title bar, then the content filling the rest; back runs onBack. */
    static View addTitleBar(LayoutInflater inflater, View content, View.OnClickListener onBack) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        View titleBar = inflater.inflate(R.layout.layout_title_bar, page, false);
        page.addView(titleBar);
        // A height of 0 with weight 1 makes the content fill all the height left below the bar,
        // instead of taking its own measured height.
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        titleBar.findViewById(R.id.title_bar_back).setOnClickListener(onBack);
        return page;
    }

    static void setTitleBar(TextView titleView, View backView, String title, boolean showBack) {
        // Only the title view is checked, because both ids come from layout_title_bar; once the
        // title is found, the back view is taken as present.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }
}
