/*
 * Shows a bottom sheet around the custom DatePicker, opened at a date passed in as text. OK
 * refuses a time earlier than now: it shows a toast and leaves the dialog open. Otherwise it
 * closes and hands the picked Calendar to the listener. Cancel just closes.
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
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.widget.DatePicker;

import java.util.Calendar;

/**
 * DatePickerDialog
 *
 */

public class DatePickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The date string goes into the arguments under "cur_date" and is parsed in initViews. The
     * listener lives only in a field.
     */
    public static DatePickerDialog newInstance(String date, OnDateSelectedListener
            listener) {
        Bundle bundle = new Bundle();
        bundle.putString("cur_date", date);

        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.setArguments(bundle);
        return dialog;
    }

    private View rootView;

    private DatePicker datePicker;

    private Button cancelButton;

    private Button okButton;

    public interface OnDateSelectedListener {

        /**
         * Receives the picker's selected calendar, which has already been checked to be no earlier
         * than the moment of the click.
         */
        void onDateSelected(Calendar calendar);
    }

    private OnDateSelectedListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.dimamount_4_dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // Reuses the inflated view across view recreation, detaching it from its old parent first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_date_picker, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context
                .WINDOW_SERVICE);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        int width = wm.getDefaultDisplay().getWidth();
        // Bottom gravity, with the width set to the display width and the height left unchanged.
        getDialog().getWindow().setLayout(width, getDialog()
                .getWindow().getAttributes().height);
    }

    private void initViews(View rootView) {
        // Without arguments this returns before anything is wired, so neither button responds and
        // datePicker stays null.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String curDate = arguments.getString("cur_date");
        Calendar cur = Calendar.getInstance();
        // The string must match this exact pattern, including the two spaces before the time,
        // because its parsed time becomes the picker's start value.
        cur.setTimeInMillis(DateUtils.parseDate(curDate, "yyyy年MM月dd日  HH:mm").getTime());
        okButton = rootView.findViewById(R.id.dialog_yes_or_no_ok);
        cancelButton = rootView.findViewById(R.id.dialog_yes_or_no_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        datePicker = rootView.findViewById(R.id.datepicker);
        // Passes the current time and the parsed date to the picker.
        datePicker.init(Calendar.getInstance(),
                cur,
                0, 30);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.dialog_yes_or_no_ok) {
            Calendar currentTime = Calendar.getInstance();
            Calendar selectCalendar = datePicker.getSelectCalendar();
            // This compares milliseconds, so any time before now is refused. Example: at 10:05, a
            // pick of 10:00 fails the check, a toast is shown and the dialog stays open.
            if (currentTime.getTimeInMillis() > selectCalendar.getTimeInMillis()) {
                ToastUtils.showToast(getContext(), R.string.choose_time_gone);
                return;
            }
            dismiss();
            if (listener != null) {
                // getSelectCalendar is called again here rather than reusing the checked value.
                listener.onDateSelected(datePicker.getSelectCalendar());
            }
        } else if (resId == R.id.dialog_yes_or_no_cancel) {
            // Cancel closes without calling the listener.
            dismiss();
        }
    }

}
