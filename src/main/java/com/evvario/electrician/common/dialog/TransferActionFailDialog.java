/*
 * Shows a notice with a title and message that can only be closed with its single acknowledge
 * button. Back presses and outside taps are disabled, and the window is sized to three quarters of
 * the display width. The arguments supply the texts, and empty values keep the layout defaults.
 * Pressing the button dismisses the dialog and notifies the listener with code 0.
 */
package com.evvario.electrician.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lc.baselib.base.DialogFragment;
import com.evvario.electrician.R;

/**
 * 转单操作失败弹窗
 */
public class TransferActionFailDialog extends DialogFragment implements View.OnClickListener {

    private View contentView;

    /**
     * Title and content are optional; an empty or null value keeps the layout text.
     */
    public static TransferActionFailDialog newInstance(String title, String content){
        TransferActionFailDialog dialog = new TransferActionFailDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        dialog.setArguments(args);
        return dialog;
    }

    private UpVersionListener listener;

    public void setListener(UpVersionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        // Not cancelable, so the acknowledge button is the only way to close the dialog and reach
        // the listener.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth();
        // Integer math on the display width. For example, 1080 px wide gives 810 px, and the
        // current window height is kept.
        getDialog().getWindow().setLayout(width * 3 / 4, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view, detaching it from any previous parent so it can be attached
        // again.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        } else {
            contentView = inflater.inflate(R.layout.dialog_transfer_order_action, container, false);
            setupViews(contentView);
        }
        return contentView;
    }

    private void setupViews(View view) {
        // The only clickable view; onClick does not check the id, because there is nothing else to
        // tell apart.
        view.findViewById(R.id.dialog_i_know).setOnClickListener(this);

        TextView titleView = view.findViewById(R.id.dialog_title);
        TextView contentTextView = view.findViewById(R.id.dialog_content);

        Bundle args = getArguments();
        // With no arguments the dialog still works and shows the layout's default texts.
        if (args != null){
            String title = args.getString("title");
            String content = args.getString("content");
            if (!TextUtils.isEmpty(title)) titleView.setText(title);
            if (!TextUtils.isEmpty(content)) contentTextView.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Always reports code 0, dismissing first.
        if (listener != null) listener.onButtonClick(this, 0);
    }
}
