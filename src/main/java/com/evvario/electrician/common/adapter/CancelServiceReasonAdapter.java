/*
 * Shows cancel reasons as tappable chips and keeps a multi-select list of chosen reason strings.
 * convert only draws each chip from isSelected and reports taps through the child-click listener.
 * The host must call toggleReason, which flips membership and redraws all chips, and then read the
 * result with getSelectedReasons.
 */
package com.evvario.electrician.common.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消任务原因类别
 */
public class CancelServiceReasonAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Reasons are matched by string equality, so identical reason texts in the data share one
     * selection state. The list is created on the first toggleReason call.
     */
    private ArrayList<String> selectedReasons;

    public CancelServiceReasonAdapter(@Nullable List<String> data) {
        super(R.layout.item_cancel_service_reason, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_reason, item);
        helper.setTextColor(R.id.tv_reason, mContext.getResources().getColor(isSelected(item) ? R.color.color_ffffff : R.color.color_40424c));
        helper.setBackgroundRes(R.id.ll_reason, isSelected(item) ? R.drawable.bg_color_0dba54_r_10 : R.drawable.bg_color_ffffff_b_d8d8d8_r_10);
        helper.addOnClickListener(R.id.ll_reason);
    }

    /**
     * Returns null before the first toggleReason call, and this adapter's own list after it.
     * Changes a caller makes to that list therefore change what the next redraw shows as selected.
     */
    public ArrayList<String> getSelectedReasons() {
        return selectedReasons;
    }

    public void toggleReason(String reason) {
        if (null == selectedReasons) {
            selectedReasons = new ArrayList<>();
        }
        // indexOf finds the first equal string, so toggling the same reason twice removes it
        // again.
        int index = selectedReasons.indexOf(reason);
        if (index >= 0) {
            selectedReasons.remove(index);
        } else {
            selectedReasons.add(reason);
        }
        notifyDataSetChanged();
    }

    private boolean isSelected(String reason) {
        if (CollectionUtil.size(selectedReasons) == 0) {
            return false;
        }
        return selectedReasons.indexOf(reason) >= 0;
    }
}
