/*
 * Dialog that cannot be cancelled. It shows the privacy statement with clickable agreement links
 * and reports the user's choice through a MediaAdapter.OnActionListener, with 1 for agree and 0
 * for disagree. newInstance puts the listener on a new fragment, onCreateView inflates one root
 * view and reuses it, and onResume rebuilds the linked text each time it runs. AppLoadingAct
 * stores agreement when it receives 1 and finishes when it receives 0.
 */
package com.evvario.electrician.login;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.media.adapter.MediaAdapter;
import com.evvario.electrician.R;
import com.evvario.electrician.common.dictionary.AgreementSpan;

public class PrivacyStatementDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only through newInstance and not saved in the arguments, so it can be null and each
     * click checks it before calling.
     */
    public MediaAdapter.OnActionListener listener;
    private TextView contentView;
    private Button agreeButton, disagreeButton;
    private View rootView;


    public static final PrivacyStatementDialog newInstance(MediaAdapter.OnActionListener listener) {
        PrivacyStatementDialog fragment = new PrivacyStatementDialog();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style and the cancelable flag are set before the dialog is built, so Back and taps
        // outside the dialog cannot close it.
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                                          android.os.Bundle savedInstanceState) {
        // A root view that already exists is detached from its old parent before it is returned,
        // because a view can have only one parent. Otherwise the view is inflated and bound once.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_privacy_statement, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.dialog_content);

        agreeButton = view.findViewById(R.id.dialog_agree);
        disagreeButton = view.findViewById(R.id.dialog_no_agree);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text and spans are rebuilt on every resume. The content view is already bound by
        // then, because onCreateView runs before onResume.
        String originalText = getString(R.string.privacy_statement_tip);
        SpannableString spannableString = new SpannableString(originalText);
        addClickableLink(0, spannableString, "《服务协议》");
        addClickableLink(0, spannableString, "《隐私政策》");

        contentView.setText(spannableString);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Spans the first occurrence of key found at or after start, using the fragment's context, and
     * adds nothing if the key is not found.
     */
    private void addClickableLink(int start, SpannableString spannableString, String key) {
        String content = spannableString.toString();
        int firstIndex = content.indexOf(key, start);
        if(firstIndex >= 0){
            int lastIndex = firstIndex + key.length();
            AgreementSpan useSpan = new AgreementSpan(getContext(), key,R.color.color_0dba54);
            spannableString.setSpan(useSpan, firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_no_agree: {
                // Disagree does not dismiss the dialog itself. What happens next is left to the
                // listener.
                if (listener != null) listener.onAction(0);
            }
            break;
            case R.id.dialog_agree: {
                // Agree dismisses the dialog first and then reports 1.
                dismiss();
                if (listener != null) listener.onAction(1);
            }
            break;
        }
    }
}
