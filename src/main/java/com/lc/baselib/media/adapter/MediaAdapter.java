/*
 * Shows each path as a check box labelled with its file name and keeps the ticked paths in the
 * order they were ticked. A click does not change state here: getView forwards the position to the
 * listener, which decides and calls toggle, and toggle then redraws every row from the checked
 * list.
 */
package com.lc.baselib.media.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the picker: one check box per image path. Ticking a row reports its position.
 */
public class MediaAdapter extends BaseAdapter {

    public interface OnActionListener {
        void onAction(int position);
    }

    private final Context context;
    private final List<String> paths;
    /**
     * Holds paths, not positions, so duplicate paths share one tick, since remove and contains
     * match by equals.
     */
    private final List<String> checked = new ArrayList<>();
    private final OnActionListener listener;

    public MediaAdapter(Context context, List<String> paths, OnActionListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    /**
     * Returns the live list, so callers see later toggles.
     */
    public List<String> getChecked() {
        return checked;
    }

    /**
     * Ticks or unticks the row.
     */
    public void toggle(int position) {
        String path = paths.get(position);
        // remove returns false when the path was not ticked, so this single call chooses between
        // unticking and ticking.
        if (!checked.remove(path)) {
            checked.add(path);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled CheckBox; its text, tick and listener are all reset below, so no stale
        // state or position carries over.
        CheckBox row = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        String path = paths.get(position);
        // Shows the text after the last slash; a path with no slash is shown whole, because
        // lastIndexOf returns -1.
        row.setText(path.substring(path.lastIndexOf('/') + 1));
        row.setChecked(checked.contains(path));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(position);
            }
        });
        return row;
    }
}
