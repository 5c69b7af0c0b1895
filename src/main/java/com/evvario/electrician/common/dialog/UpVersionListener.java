/*
 * Shared button callback for the app's dialogs; the dialog itself is passed so the handler can
 * update or dismiss it.
 */
package com.evvario.electrician.common.dialog;

import com.lc.baselib.base.DialogFragment;

/**
 * A dialog's button press: which is the button's code (1 = ok/first, 2 = second/close, 0 = the
 * single button of a fail dialog, 3 = a third button).
 */
public interface UpVersionListener {
    void onButtonClick(DialogFragment dialog, int which);
}
