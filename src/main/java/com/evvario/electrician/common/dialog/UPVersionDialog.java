/*
 * Shows the update notes with the upgrade and close buttons, and reports every press to one
 * UpVersionListener as code 1 or 2. The owner drives the download display through the public
 * methods: showProgress repeatedly, then hideProgress with showOkButton, or showDownloadFailed.
 * The view fields exist only after onCreateView, so every display method checks them first and
 * silently ignores calls made before the view is built. A back-key cancel is forwarded separately
 * to the optional cancel listener.
 */
package com.evvario.electrician.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lc.baselib.base.DialogFragment;
import com.evvario.electrician.R;

/**
 * 版本更新dialog: the version notes, the upgrade button (code 1) and the close button (code 2);
 * while downloading, a progress bar in place of the upgrade button.
 */
public class UPVersionDialog extends DialogFragment implements View.OnClickListener {

    private UpVersionListener listener;
    private DialogInterface.OnCancelListener cancelListener;
    private TextView infoText, okButton, progressText;
    private ProgressBar progressBar;

    /**
     * mode 1 is a forced update, 0 a normal one; the listener acts on it (the dialog looks the same).
     */
    public static UPVersionDialog newInstance(String versionInfo, String buttonText, int mode, UpVersionListener listener) {
        // The note and button texts travel in the arguments bundle and are read back in
        // onCreateView; the listener is held only in the field.
        UPVersionDialog dialog = new UPVersionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("info", versionInfo);
        bundle.putString("button", buttonText);
        dialog.setArguments(bundle);
        dialog.listener = listener;
        return dialog;
    }

    /** Called when the dialog is cancelled (back key). */
    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog builds the dialog, so the built dialog uses
        // up_dialog without a title.
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside do not dismiss the dialog, so leaving it takes a button press or the back
        // key, which reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_up_version, container, false);
        infoText = view.findViewById(R.id.tv_up_info);
        okButton = view.findViewById(R.id.tv_up_ok);
        progressText = view.findViewById(R.id.tv_up_progress);
        progressBar = view.findViewById(R.id.pb_up_progress);
        okButton.setOnClickListener(this);
        view.findViewById(R.id.tv_up_close).setOnClickListener(this);
        // With no arguments, the text views keep whatever the layout gives them.
        Bundle args = getArguments();
        if (args != null) {
            infoText.setText(args.getString("info"));
            okButton.setText(args.getString("button"));
        }
        return view;
    }

    /** Shows the download progress (0-100) in place of the upgrade button. */
    public void showProgress(int progress) {
        // Before onCreateView runs, the views are null and the call is ignored. For example,
        // showProgress(42) hides the upgrade button and shows the bar at 42 and the text "42%".
        if (progressBar == null) {
            return;
        }
        okButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(progress + "%");
    }

    public void hideProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }

    /** Shows the upgrade button again, with text as its label. */
    public void showOkButton(String text) {
        if (okButton == null) {
            return;
        }
        okButton.setText(text);
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * This replaces the bar with a failure text but leaves the upgrade button hidden; the owner
     * calls showOkButton to offer a retry.
     */
    public void showDownloadFailed() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText("下载失败");
    }

    @Override
    public void onClick(View v) {
        // Without a listener, presses do nothing; the dialog does not dismiss itself on either
        // button.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_up_ok) {
            listener.onButtonClick(this, 1);
        } else if (v.getId() == R.id.tv_up_close) {
            listener.onButtonClick(this, 2);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Only a cancel (back key) reaches cancelListener; button presses go to the
        // UpVersionListener instead.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
