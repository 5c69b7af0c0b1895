/*
 * Shows a confirmation dialog with a title, a message and two buttons. The factory methods put the
 * texts into the arguments, and setupViews copies each non-empty one into its view, leaving the
 * layout's default text otherwise. Any button click dismisses the dialog and then reports code 1
 * or 2 to the listener, depending on which button was pressed.
 */
package com.evvario.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lc.baselib.base.DialogFragment;
import com.evvario.electrician.R;

/**
 * 两个按钮dialog
 */
public class TowButtonDialog extends DialogFragment implements View.OnClickListener {

    private View contentView;

    /**
     * Passes only a title and content, so both buttons keep the labels defined in the layout.
     */
    public static TowButtonDialog newInstance(String title, String content){
        TowButtonDialog towButtonDialog = new TowButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        towButtonDialog.setArguments(bundle);
        return towButtonDialog;
    }

    public static TowButtonDialog newInstanceWithButtons(String title, String content, String button1, String button2){
        TowButtonDialog towButtonDialog = new TowButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("button1", button1);
        bundle.putString("button2", button2);
        towButtonDialog.setArguments(bundle);
        return towButtonDialog;
    }

    /**
     * Optional; with no listener, a click only dismisses the dialog.
     */
    private UpVersionListener listener;

    public void setListener(UpVersionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view, detaching it from any previous parent so it can be attached
        // again.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        } else {
            contentView = inflater.inflate(R.layout.dialog_tow_button, container, false);
            setupViews(contentView);
        }
        return contentView;
    }

    private void setupViews(View view) {
        Bundle args = getArguments();
        // Without arguments there is nothing to show, so the dialog closes itself.
        if (args == null){
            dismiss();
            return;
        }

        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogContent = view.findViewById(R.id.dialog_content);
        TextView dialogButton1 = view.findViewById(R.id.dialog_button1);
        TextView dialogButton2 = view.findViewById(R.id.dialog_button2);

        dialogButton1.setOnClickListener(this);
        dialogButton2.setOnClickListener(this);

        String title = args.getString("title");
        String content = args.getString("content");
        String button1 = args.getString("button1");
        String button2 = args.getString("button2");

        // Null or empty strings leave the layout's default text in place, so callers may pass null
        // for any text they don't need to change.
        if (!TextUtils.isEmpty(title)) dialogTitle.setText(title);
        if (!TextUtils.isEmpty(content)) dialogContent.setText(content);
        if (!TextUtils.isEmpty(button1)) dialogButton1.setText(button1);
        if (!TextUtils.isEmpty(button2)) dialogButton2.setText(button2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses before the callback, so a listener that opens another dialog is not stacked on
        // this one.
        dismiss();
        if (id == R.id.dialog_button1){
            if (listener != null) listener.onButtonClick(this, 1);
        }else if (id == R.id.dialog_button2){
            if (listener != null) listener.onButtonClick(this, 2);
        }
    }
}
