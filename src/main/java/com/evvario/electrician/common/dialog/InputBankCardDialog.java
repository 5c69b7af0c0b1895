/*
 * Shows a centered dialog with a text field for a card number. Confirm refuses empty input with a
 * toast and keeps the dialog open. Otherwise it closes and passes the raw text to the listener.
 * Taps that ClickUtils judges too fast are ignored on both buttons.
 */
package com.evvario.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.R;

/**
 * Input Bank Card Dialog
 *
 */
public class InputBankCardDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The listener is stored in a field only, not in the arguments.
     */
    public static InputBankCardDialog newInstance(OnCardNumberEnteredListener listener) {
        InputBankCardDialog dialog = new InputBankCardDialog();
        dialog.listener = listener;
        return dialog;
    }

    private View rootView;

    public interface OnCardNumberEnteredListener {
        void onCardNumberEntered(String cardNumber);
    }

    private OnCardNumberEnteredListener listener;

    private EditText cardNumberEdit;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The style is set before super builds the dialog.
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // Inflates once and reuses the view, removing it from an old parent before it is returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_input_bank_card, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Centered, full width and wrapping its height. The 15 dp left and right padding on the
        // decor view keeps the content off the screen edges.
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().getDecorView().setPadding(DensityUtil.dp2px(getContext(), 15.0F), 0, DensityUtil.dp2px(getContext(), 15.0F), 0);
        getDialog().getWindow().setAttributes(lp);
    }

    private void initViews(View rootView) {
        // dialog_button1 closes the dialog and dialog_button2 submits. Any other wired view would
        // also close it, because onClick only singles out button2.
        TextView tvCancel = rootView.findViewById(R.id.dialog_button1);
        TextView tvConfirm = rootView.findViewById(R.id.dialog_button2);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        cardNumberEdit = rootView.findViewById(R.id.et_card_num);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The fast-click check runs before the id check, so a rapid second tap on either button is
        // dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (resId == R.id.dialog_button2) {
            submit();
        } else {
            this.dismiss();
        }
    }

    private void submit() {
        String cardNumber = cardNumberEdit.getText().toString();
        // Only emptiness is checked. Spaces or text of any length pass unchanged to the listener.
        if (TextUtils.isEmpty(cardNumber)) {
            ToastUtils.showToast(getContext(), R.string.input_bank_card_null);
            return;
        }
        // Closes first, then hands the text to the listener.
        this.dismiss();
        if (listener != null) {
            listener.onCardNumberEntered(cardNumber);
        }
    }
}
