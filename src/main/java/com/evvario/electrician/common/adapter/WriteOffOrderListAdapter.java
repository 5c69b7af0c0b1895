/*
 * Shows write-off orders with number, worker, phone, city and district, creation time and
 * appointment time. The checked flag picks the status label and its background. Unchecked rows
 * also show a selection toggle whose icon follows chooseFlag, and taps on the detail button and
 * toggle go to the child-click listener.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.WriteOffOrderBean;

public class WriteOffOrderListAdapter extends BaseQuickAdapter<WriteOffOrderBean, BaseViewHolder> {

    public WriteOffOrderListAdapter() {
        // Starts with no data; rows come from later setNewData or add calls.
        super(R.layout.item_write_off_order, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, WriteOffOrderBean item) {
        helper.setText(R.id.tv_order_sn, mContext.getString(R.string.my_order_sn, item.number));
        helper.setText(R.id.tv_order_consignee, item.workerName);
        helper.setText(R.id.tv_order_phone, item.phone);
        helper.setText(R.id.tv_order_city, item.city + " " + item.district);
        helper.setText(R.id.tv_order_time, mContext.getString(R.string.my_order_add_time,
                DateUtils.formatTimestamp(item.createTime, "yyyy.MM.dd HH:mm:ss")));
        // A flag of 1 means written off; any other value, including 0, is treated as not yet
        // written off.
        if (item.checkedFlag == 1) {
            //已核销
            helper.setText(R.id.tv_order_state, "已核销");
            helper.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_0dba54_r_21_c_left);
        } else {
            //未核销
            helper.setText(R.id.tv_order_state, "未核销");
            helper.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_737c83_r_21_c_left);
            helper.setImageResource(R.id.iv_choose_write_off,
                    item.chooseFlag ? R.drawable.icon_choose_pic_selected : R.drawable.icon_choose_pic_unselect);
        }
        // The toggle is visible only for rows not written off, so its icon is set only in that
        // branch.
        helper.setVisible(R.id.iv_choose_write_off, item.checkedFlag != 1);

        helper.addOnClickListener(R.id.tv_go_grab_detail);
        helper.addOnClickListener(R.id.iv_choose_write_off);
        // The appointment time arrives as a string. When it parses to 0, the row shows the
        // not-booked text instead of a date.
        long lAppointTime = NumberUtils.parseLong(item.appointTime);
        helper.setText(R.id.tv_order_service_time, lAppointTime == 0 ? "未预约" : DateUtils.formatTimestamp(lAppointTime, "yyyy.MM.dd HH:mm"));
    }
}
