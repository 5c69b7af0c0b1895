/*
 * Base for fragments. onCreateView inflates getLayoutId() into rootView and calls initView either
 * at once or, when isLazyLoad() is true, at the first onResume after that view was made.
 * viewInited is reset for every new view, so a view that is rebuilt gets initView again. Loading
 * dialogs go to the child fragment manager, and finish closes the host activity.
 */
package com.lc.baselib.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The fragment base: onCreateView inflates getLayoutId(), then initView runs (at once, or at the
 * first onResume when isLazyLoad()). Also holds the loading dialog.
 */
public abstract class BaseFrg extends Fragment implements View.OnClickListener {

    public static final int LOADING_PAGE = BaseFragAct.LOADING_PAGE;
    public static final int LOADING_DIALOG = BaseFragAct.LOADING_DIALOG;

    /** The host activity. */
    protected FragmentActivity context;
    protected View rootView;
    private boolean viewInited;
    private DialogFragment loadingDialog;

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        // From onAttach on, context is the host activity and is not null.
        context = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = createContentView(inflater, container);
        // Reset for each view, so initView runs once per inflated view and not once per fragment
        // lifetime.
        viewInited = false;
        if (!isLazyLoad()) {
            viewInited = true;
            initView(savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!viewInited) {
            viewInited = true;
            // The lazy path passes null, so initView cannot use the saved state there.
            initView(null);
        }
    }

    /** The content view: the layout of getLayoutId(). */
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    /** Looks up the page's views; called once the content view exists. */
    public void initView(Bundle savedInstanceState) {
    }

    /** Whether initView waits for the first onResume. */
    public boolean isLazyLoad() {
        return false;
    }

    public <T extends View> T findView(int id) {
        // Null before onCreateView runs, or when no view has the id.
        return rootView == null ? null : rootView.findViewById(id);
    }

    /** Shows the loading dialog; mode is LOADING_PAGE or LOADING_DIALOG. */
    public void showLoading(int mode) {
        // A fragment that is not added cannot use its child fragment manager, so the call is
        // dropped.
        if (!isAdded()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog();
        }
        loadingDialog.setCancelable(mode == LOADING_PAGE);
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        loadingDialog.showDialog(getChildFragmentManager(), "loading");
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    protected DialogFragment createLoadingDialog() {
        return new BaseFragAct.DefaultLoadingDialog();
    }

    /** Closes the page: finishes the host activity. */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
