/*
 * Shows a bottom, full-width sheet that offers camera or local picture choice plus cancel. A
 * choice closes the dialog and reports 1 for camera or 2 for local through the UpVersionListener
 * given to setListener. Cancel only closes.
 */
package com.evvario.electrician.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.evvario.electrician.R;

/**
 * Choose Pic Dialog
 *
 */
public class ChoosePicDialog extends DialogFragment implements View.OnClickListener {

    public static ChoosePicDialog newInstance() {
        ChoosePicDialog dialog = new ChoosePicDialog();
        return dialog;
    }

    private View rootView;

    private UpVersionListener listener;

    /**
     * Optional. With no listener, the choices just close the dialog.
     */
    public void setListener(UpVersionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The style is applied before super creates the dialog, and cancelable is set so back or
        // an outside tap can close it.
        setStyle(STYLE_NORMAL, R.style.dimamount_4_dialog);
        setCancelable(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused. A reused view is removed from its previous parent
        // before it is returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_choose_pic, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Anchors the window to the bottom and widens it to the display width, keeping the height
        // from its attributes.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        int width = wm.getDefaultDisplay().getWidth();
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    private void initViews(View rootView) {
        // Both share one click handler that goes by id.
        TextView tvChooseByCamera = rootView.findViewById(R.id.tv_choose_pic_by_camera);
        TextView tvChooseByLocal = rootView.findViewById(R.id.tv_choose_pic_by_local);
        tvChooseByCamera.setOnClickListener(this);
        tvChooseByLocal.setOnClickListener(this);
        // Cancel goes through the same onClick, matches neither id there, and only dismisses.
        rootView.findViewById(R.id.tv_choose_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Dismiss is called before the listener, so the callback runs while the dialog is closing.
        this.dismiss();
        // Codes: camera gives 1, local gives 2.
        if (resId == R.id.tv_choose_pic_by_camera) {
            if (listener != null) {
                listener.onButtonClick(this, 1);
            }
        } else if (resId == R.id.tv_choose_pic_by_local) {
            if (listener != null) {
                listener.onButtonClick(this, 2);
            }
        }
    }

}
