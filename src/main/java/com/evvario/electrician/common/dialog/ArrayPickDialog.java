/*
 * Shows a full-width dialog at the bottom of the screen with a scrolling picker over a list of
 * values, and reports the chosen index and value when OK is tapped. A factory puts the values, the
 * default index and an optional title into the arguments bundle and keeps the listener on the
 * instance. The view is inflated once and bound from those arguments. The picker's onSelect
 * callback keeps selectedPosition and selectedValue current, and the OK handler passes that pair
 * to the listener after dismissing.
 */
package com.evvario.electrician.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.widget.ScrollerNumberPicker;
import com.evvario.electrician.R;

import java.util.ArrayList;

public class ArrayPickDialog<T> extends DialogFragment implements View.OnClickListener, ScrollerNumberPicker.OnSelectListener {

    private ArrayList<T> values = new ArrayList<>();
    private View rootView;
    private Button okButton;
    private Button cancelButton;
    private OnValuePickedListener listener;
    /**
     * Current choice. initViews seeds it from the default index, each onSelect overwrites it, and
     * it is read only when OK is clicked.
     */
    private T selectedValue;
    private int selectedPosition;
    private ScrollerNumberPicker picker;

    public interface OnValuePickedListener<T> {
        void onPick(int position, T value);
    }

    /**
     * The values list goes into the arguments as a Serializable, so its elements must be
     * serializable for the bundle to be saved. The listener is set directly on the instance rather
     * than stored in the bundle.
     */
    public static <T> ArrayPickDialog newInstance(ArrayList<T> values, int defaultIndex, OnValuePickedListener<T> listener) {
        ArrayPickDialog pickDialog = new ArrayPickDialog<T>();
        Bundle bundle = new Bundle();
        bundle.putSerializable("value", values);
        bundle.putInt("position", defaultIndex);
        pickDialog.listener = listener;
        pickDialog.setArguments(bundle);
        return pickDialog;
    }

    /**
     * Same as newInstance plus a title. A null or empty title leaves the layout's own title text
     * in place.
     */
    public static <T> ArrayPickDialog newInstanceWithTitle(String title, ArrayList<T> values, int defaultIndex, OnValuePickedListener<T> listener) {
        ArrayPickDialog pickDialog = new ArrayPickDialog<T>();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("value", values);
        bundle.putInt("position", defaultIndex);
        pickDialog.listener = listener;
        pickDialog.setArguments(bundle);
        return pickDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.dimamount_4_dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view is reused on later calls and only detached from its old parent, because a
        // View that already has a parent cannot be added to another. initViews therefore runs once
        // per instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_array_pickers, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = (WindowManager) getContext().getSystemService(Activity.WINDOW_SERVICE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Pins the window to the bottom of the screen and stretches it to the full display width,
        // keeping whatever height the window already has.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        int width = wm.getDefaultDisplay().getWidth();
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(width, height);
    }

    private void initViews(View rootView) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        values = (ArrayList<T>) bundle.getSerializable("value");
        // With null or empty values this returns before the title, buttons and picker are bound.
        if (CollectionUtil.size(values) == 0) {
            return;
        }
        selectedPosition = bundle.getInt("position", 0);
        // An index past the end falls back to the first item. For example, a default of 5 with 3
        // values selects position 0.
        if (selectedPosition > CollectionUtil.size(values) - 1) {
            selectedPosition = 0;
        }
        String title = bundle.getString("title");
        TextView tvTitle = rootView.findViewById(R.id.tv_pick_title);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        selectedValue = values.get(selectedPosition);
        okButton = rootView.findViewById(R.id.dialog_yes_or_no_ok);
        cancelButton = rootView.findViewById(R.id.dialog_yes_or_no_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        picker = rootView.findViewById(R.id.picker);
        picker.setData(values);
        picker.setDefault(selectedPosition);
        picker.setOnSelectListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog, and only OK then reports the current pair to the
        // listener.
        dismiss();

        if (v.getId() == R.id.dialog_yes_or_no_ok) {
            if (listener != null) {
                listener.onPick(selectedPosition, selectedValue);
            }
        }
    }

    @Override
    public void onSelect(int id, String text) {
        selectedPosition = id;
        // The picker's id is used as an index into values, so it must match the list order passed
        // to setData.
        selectedValue = values.get(id);
    }

    @Override
    public void onScrollStop(int id, String text) {

    }
}
