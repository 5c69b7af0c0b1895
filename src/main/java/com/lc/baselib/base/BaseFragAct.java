/*
 * Base for activities. onCreate stores the activity as context, sets the content view from
 * createContentView (by default the layout of getLayoutId()), then colours the status bar with a
 * theme colour that all instances share. showLoading and hideLoading use one dialog per activity,
 * created on first use and added to the support fragment manager under the tag "loading".
 * Subclasses can replace the content view, the loading dialog and hasBackButton.
 */
package com.lc.baselib.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * The activity base: onCreate sets the content view from getLayoutId(), then sets up the status
 * bar. Also holds the loading dialog.
 */
public abstract class BaseFragAct extends FragmentActivity implements View.OnClickListener {

    /** Loading modes of showLoading: a page load (back cancels the dialog) or an action (it can't be cancelled). */
    public static final int LOADING_PAGE = 1;
    public static final int LOADING_DIALOG = 2;

    /**
     * Static, so one setThemeColor call affects every activity created afterwards; 0 means no
     * colour is set.
     */
    private static int themeColor;

    protected FragmentActivity context;
    private DialogFragment loadingDialog;

    /** The colour resource the status bar takes by default. */
    public static void setThemeColor(int colorRes) {
        themeColor = colorRes;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // createContentView runs inside onCreate, so a subclass override cannot rely on fields the
        // subclass sets after super.onCreate.
        setContentView(createContentView(getLayoutInflater()));
        setupStatusBar();
    }

    /** The content view: the layout of getLayoutId(). */
    protected View createContentView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout params get no parent to check them
        // against.
        return inflater.inflate(getLayoutId(), null);
    }

    public abstract int getLayoutId();

    /** Whether the title bar shows its back button. */
    public boolean hasBackButton() {
        return true;
    }

    /** Colours the status bar with the theme colour, when one is set. */
    protected void setupStatusBar() {
        // themeColor is a colour resource id; while it is 0 the window keeps its own status bar
        // colour.
        if (themeColor != 0) {
            getWindow().setStatusBarColor(getResources().getColor(themeColor, getTheme()));
        }
    }

    /** Shows the loading dialog; mode is LOADING_PAGE or LOADING_DIALOG. */
    public void showLoading(int mode) {
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog();
        }
        // Cancelability is set on every show, so the one dialog object switches between modes; any
        // value other than LOADING_PAGE makes it uncancellable.
        loadingDialog.setCancelable(mode == LOADING_PAGE);
        // showDialog ignores the call while the dialog is added or its add is pending, so repeated
        // calls still show one dialog.
        loadingDialog.showDialog(getSupportFragmentManager(), "loading");
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            // dismissDialog also covers a show whose transaction has not run yet.
            loadingDialog.dismissDialog();
        }
    }

    protected DialogFragment createLoadingDialog() {
        return new DefaultLoadingDialog();
    }

    @Override
    public void onClick(View v) {
    }

    /** A spinner on a transparent window, for pages that supply no loading dialog of their own. */
    public static class DefaultLoadingDialog extends DialogFragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            return new ProgressBar(inflater.getContext());
        }

        @Override
        public void onStart() {
            super.onStart();
            if (getDialog() != null && getDialog().getWindow() != null) {
                // With a transparent window background, only the spinner shows over the dimmed
                // page.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
