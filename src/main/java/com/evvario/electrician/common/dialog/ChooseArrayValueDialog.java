/*
 * Shows a titled list of values that can be tapped, each rendered with its toString, and reports
 * the tapped position and value before closing. The factory stores the title and values in the
 * arguments and keeps the listener on the instance. The view is inflated once and filled from
 * those arguments by initViews.
 */
package com.evvario.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.base.DialogFragment;
import com.evvario.electrician.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseArrayValueDialog<T> extends DialogFragment {

    private View rootView;
    /**
     * Kept on the instance rather than in the bundle. With a null listener, a tap just closes the
     * dialog.
     */
    private OnArrayValueChosenListener listener;
    private ValueAdapter valueAdapter;

    public interface OnArrayValueChosenListener<T> {
        void onPick(int position, T value);
    }

    public static <T> ChooseArrayValueDialog newInstance(String title, ArrayList<T> values, OnArrayValueChosenListener<T> listener) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("values", values);
        ChooseArrayValueDialog<T> dialog = new ChooseArrayValueDialog<>();
        dialog.setArguments(bundle);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and bound only on the first call. Later calls detach the cached
        // view from its old parent and return it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_choose_array_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        Bundle arguments = getArguments();
        TextView title = rootView.findViewById(R.id.dialog_title);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_choose_values);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reads the title and values that newInstance put into the arguments. An empty or null
        // title leaves the layout's default title.
        String titleText = arguments.getString("title");
        ArrayList<T> values = (ArrayList<T>) arguments.getSerializable("values");
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
        valueAdapter = new ValueAdapter(values);
        recyclerView.setAdapter(valueAdapter);
        valueAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's item at the tapped position is passed back, and the dialog closes
                // whether or not a listener is set.
                if (listener != null) {
                    listener.onPick(position, valueAdapter.getItem(position));
                }
                dismiss();
            }
        });
    }

    /**
     * Each row shows the value's toString, so the caller controls the label through how T
     * implements it.
     */
    private class ValueAdapter extends BaseQuickAdapter<T, BaseViewHolder> {

        public ValueAdapter(@Nullable List<T> datas) {
            super(R.layout.item_choose_values_view, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            helper.setText(R.id.tv_value_name, item.toString());
        }
    }
}
