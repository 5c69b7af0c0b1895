/*
 * Shows the dialog_loading layout in a dialog that an outside tap does not close. A cancel
 * listener kept in a static field is attached to the dialog in onActivityCreated if one is set,
 * and newInstance clears that field each time.
 */
package com.evvario.electrician.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.evvario.electrician.R;

/**
 * Loading对话框
 *
 */
public class LoadingDialog extends DialogFragment {

    /**
     * The field is static and shared by every instance, so clearing it here removes any listener
     * left by an earlier instance.
     */
    public static LoadingDialog newInstance() {
        cancelListener = null;
        return new LoadingDialog();
    }

    private static DialogInterface.OnCancelListener cancelListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, which runs before onCreateDialog, so the theme applies to
        // the dialog.
        setStyle(STYLE_NO_TITLE, R.style.loading_style);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);//当dialog显示时，点击其他区域，dialog不消失
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Unlike the other dialogs, the view is inflated fresh each time rather than reused.
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached in onActivityCreated, when getDialog() already returns the dialog built in
        // onCreateDialog.
        if (cancelListener != null) {
            getDialog().setOnCancelListener(cancelListener);
        }
    }

    @Override
    public void onDestroyView() {
        // Only calls the base class.
        super.onDestroyView();
    }

}
