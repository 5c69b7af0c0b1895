/*
 * Shows a notice with a single button that cannot be closed by back or an outside tap. Pressing
 * the button closes it and reports code 0 to the UpVersionListener given to setListener, if one is
 * set.
 */
package com.evvario.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.evvario.electrician.R;

/**
 * GetOrderFailDialog
 *
 */
public class GetOrderFailDialog extends DialogFragment implements View.OnClickListener {

    public static GetOrderFailDialog newInstance() {
        return new GetOrderFailDialog();
    }

    private View rootView;
    private UpVersionListener listener;

    public void setListener(UpVersionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        // Not cancelable, so the button is the user's only way to close the dialog.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is created once and reused. A reused view is detached from any earlier
        // parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_get_order_fail, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        // This is the only view wired to onClick, so every call there comes from this button.
        rootView.findViewById(R.id.dialog_i_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // i know
        dismiss();
        // Reports after the dismiss request. The listener is not cleared, unlike in the success
        // dialog.
        if (listener != null) {
            listener.onButtonClick(this, 0);
        }
    }
}
