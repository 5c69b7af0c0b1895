/*
 * Shows a bottom, full-width sheet with three type options and a cancel entry. Each option closes
 * the dialog and reports a code from 1 to 3 through UpVersionListener.onButtonClick, while cancel
 * only closes it. The listener comes from setListener and must be set before a click for a code to
 * reach anyone.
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
 * Choose Goods Type Dialog
 *
 */
public class ChooseGoodsTypeDialog extends DialogFragment implements View.OnClickListener {

    public static ChooseGoodsTypeDialog newInstance() {
        ChooseGoodsTypeDialog dialog = new ChooseGoodsTypeDialog();
        return dialog;
    }

    private View rootView;

    private UpVersionListener listener;

    /**
     * The listener may stay null. Clicks still close the dialog and simply report nothing.
     */
    public void setListener(UpVersionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The style must be set before super builds the dialog, or the theme would not apply.
        setStyle(STYLE_NO_TITLE, R.style.dimamount_4_dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused. A reused view is detached from its old parent
        // before it is returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_choose_goods_type, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pins the window to the bottom and sets its width to the display width, keeping the
        // current height.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        int width = wm.getDefaultDisplay().getWidth();
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    private void initViews(View rootView) {
        // Go by the ids, not the variable names: tv_good_type_f reports 2 and tv_good_type_c
        // reports 1.
        TextView tvVisitFee = rootView.findViewById(R.id.tv_good_type_f);
        TextView tvMaterialFee = rootView.findViewById(R.id.tv_good_type_c);
        tvVisitFee.setOnClickListener(this);
        tvMaterialFee.setOnClickListener(this);
        rootView.findViewById(R.id.tv_good_type_re).setOnClickListener(this);
        rootView.findViewById(R.id.tv_choose_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The dismiss request comes before the report, so the listener runs while the dialog is
        // already closing. tv_choose_cancel matches no branch and only closes.
        this.dismiss();
        // Codes: tv_good_type_c gives 1, tv_good_type_f gives 2, tv_good_type_re gives 3.
        if (resId == R.id.tv_good_type_c) {
            if (listener != null) {
                listener.onButtonClick(this, 1);
            }
        } else if (resId == R.id.tv_good_type_f) {
            if (listener != null) {
                listener.onButtonClick(this, 2);
            }
        } else if (resId == R.id.tv_good_type_re) {
            if (listener != null) {
                listener.onButtonClick(this, 3);
            }
        }
    }

}
