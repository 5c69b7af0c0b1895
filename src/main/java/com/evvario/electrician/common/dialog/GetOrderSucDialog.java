/*
 * Shows a notice with two buttons that cannot be closed by back or an outside tap. It reports 1
 * for see-order or 2 for i-know through UpVersionListener. Each report clears the listener, and
 * onDismiss reports 2 only if nothing has been reported yet, so a listener set once gets at most
 * one call.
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
 * GetOrderSucDialog
 *
 */
public class GetOrderSucDialog extends DialogFragment implements View.OnClickListener {

    public static GetOrderSucDialog newInstance() {
        return new GetOrderSucDialog();
    }

    private View rootView;
    private UpVersionListener listener;

    /**
     * Set this before the dialog closes, or no closing is reported.
     */
    public void setListener(UpVersionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back and outside taps are disabled, but a dismiss from code still reaches onDismiss.
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates once and reuses the view, detaching it from its previous parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_get_order_suc, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        // Only these two views call onClick.
        rootView.findViewById(R.id.dialog_i_know).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_see_order).setOnClickListener(this);
    }

    /**
     * Any other dismissal reports 2. The listener is cleared after its first call, so onDismiss
     * finds it null after a button.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (listener != null) {
            listener.onButtonClick(this, 2);
            listener = null;
        }
    }

    /**
     * dialog_see_order sends 1. Every other wired view, namely dialog_i_know, sends 2. The dialog
     * closes after the report, as dismiss() runs onDismiss at once.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.dialog_see_order) {
            if (listener != null) {
                listener.onButtonClick(this, 1);
                listener = null;
            }
        } else {
            if (listener != null) {
                listener.onButtonClick(this, 2);
                listener = null;
            }
        }
        dismiss();
    }
}
