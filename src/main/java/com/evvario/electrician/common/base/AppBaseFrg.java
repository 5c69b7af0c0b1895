/*
 * Fragment counterpart of AppBaseAct: it reuses that class's static addTitleBar and setTitleBar
 * helpers, so fragments get the same title bar and the same app loading dialog.
 */
package com.evvario.electrician.common.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evvario.electrician.R;
import com.evvario.electrician.common.dialog.LoadingDialog;
import com.lc.baselib.base.BaseFrg;
import com.lc.baselib.base.DialogFragment;

/**
 * The app's fragment base: the title bar (layout_title_bar above the page when hasTitleBar())
 * and the app's loading dialog.
 */
public abstract class AppBaseFrg extends BaseFrg {

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View content = super.createContentView(inflater, container);
        // Unlike the activity, this does not set the back button's visibility at creation; it
        // stays as the layout inflated it until initTitle runs.
        return hasTitleBar() ? AppBaseAct.addTitleBar(inflater, content, v -> finish()) : content;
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
        // findView returns null for a fragment whose view has no bar, and setTitleBar then does
        // nothing.
        AppBaseAct.setTitleBar(findView(R.id.title_bar_title), findView(R.id.title_bar_back), title, showBack);
    }

    @Override
    protected DialogFragment createLoadingDialog() {
        return LoadingDialog.newInstance();
    }
}
