/*
 * Binds material application records into rows showing the code, organization, goods count, state
 * text, creation time and remark. A badge behind the state is picked from the numeric state, and
 * taps on the detail link reach the host as child clicks.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialApplyBean;

public class MaterialApplyListAdapter extends BaseQuickAdapter<MaterialApplyBean, BaseViewHolder> {

    public MaterialApplyListAdapter() {
        super(R.layout.item_material_apply_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterialApplyBean item) {
        helper.setText(R.id.tv_apply_code, mContext.getString(R.string.meterial_apply_code, item.code));
        helper.setText(R.id.tv_apply_organ, mContext.getString(R.string.meterial_apply_organ, item.organName));
        helper.setText(R.id.tv_apply_goods, mContext.getString(R.string.meterial_apply_goods, item.num));
        helper.setText(R.id.tv_apply_state, item.stateStr);
        // createTime is formatted as a dotted date with 24-hour time and seconds before going into
        // the format string.
        helper.setText(R.id.tv_apply_time, mContext.getString(R.string.meterial_apply_time,
                DateUtils.formatTimestamp(item.createTime,"yyyy.MM.dd HH:mm:ss")));
        String common = item.common;
        // Null or empty remarks are replaced by the fixed no-remark text so the label never ends
        // blank.
        if(TextUtils.isEmpty(common)){
            common = "无备注";
        }
        helper.setText(R.id.tv_apply_common, mContext.getString(R.string.meterial_apply_common, common));
        // Badge background: state 1 uses the 0dba54 drawable, state 0 the 737c83 one, and any
        // other value, negative ones included, the fa6400 one.
        if(item.state == 1) {
            helper.setBackgroundRes(R.id.tv_apply_state, R.drawable.bg_0dba54_r_21_c_left);
        } else if(item.state == 0) {
            helper.setBackgroundRes(R.id.tv_apply_state, R.drawable.bg_737c83_r_21_c_left);
        } else {
            helper.setBackgroundRes(R.id.tv_apply_state, R.drawable.bg_fa6400_r_21_c_left);
        }
        helper.addOnClickListener(R.id.tv_go_detail);

    }

}
