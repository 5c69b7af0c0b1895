/*
 * Guards showing and dismissing across the gap between committing the transaction and the fragment
 * attaching. addPending covers that gap; a dismiss asked for during it is recorded and carried out
 * in onStart.
 */
package com.lc.baselib.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

/**
 * The dialog base: androidx DialogFragment with a guarded show and a null-safe dismiss.
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {

    // An add committed but not yet run, and a dismiss asked for before it ran.
    private boolean addPending;
    private boolean dismissPending;

    /**
     * Shows the dialog unless it is already added (or its add is pending); the commit allows
     * state loss.
     */
    public void showDialog(FragmentManager manager, String tag) {
        // isAdded stays false until the transaction runs, so addPending is what stops a second add
        // in that gap.
        if (manager == null || isAdded() || addPending) {
            return;
        }
        addPending = true;
        dismissPending = false;
        // commitAllowingStateLoss does not throw after the state has been saved; a dialog added
        // then is not restored with that state.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * Dismisses the dialog if it is shown; one whose add is still pending is dismissed as soon
     * as it starts.
     */
    public void dismissDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        } else if (addPending) {
            dismissPending = true;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Once attached, the fragment is added, so isAdded takes over from the flag.
        addPending = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: showDialog and then dismissDialog before the transaction runs sets
        // dismissPending, so the dialog closes itself as soon as it starts.
        if (dismissPending) {
            dismissPending = false;
            dismissAllowingStateLoss();
        }
    }
}
