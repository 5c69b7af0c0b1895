/*
 * Renders one finished order row: order number, contact name, phone, city and district, and
 * creation time. It also shows a status label whose background depends on the numeric order state,
 * and an appointment-time line that may be hidden. Only the detail button is registered for child
 * clicks, so the host list's listener handles navigation from it. The provider reports view type 1
 * in its list.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.GrabBean;

public class FinishedOrderAdapter extends BaseItemProvider<GrabBean, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, GrabBean item, int i) {
        holder.setText(R.id.tv_order_sn, mContext.getString(R.string.my_order_sn, item.number));
        holder.setText(R.id.tv_order_consignee, item.personName);
        holder.setText(R.id.tv_order_phone, item.phone);
        holder.setText(R.id.tv_order_city, item.city + " " + item.district);
        holder.setText(R.id.tv_order_time, mContext.getString(R.string.my_order_add_time,
                DateUtils.formatTimestamp(item.createTime, "yyyy.MM.dd HH:mm:ss")));
        //订单状态描述
        if (item.getOrderState() == 13) {
            // The text is always item.status. Only the background drawable differs: state 13 and
            // state 30 each have their own, and every other state uses the fallback below.
            holder.setText(R.id.tv_order_state, item.status);
            holder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_0dba54_r_21_c_left);
        } else if (item.getOrderState() == 30) {
            holder.setText(R.id.tv_order_state, item.status);
            holder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_737c83_r_21_c_left);
        } else {
            holder.setText(R.id.tv_order_state, item.status);
            holder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_fa6400_r_21_c_left);
        }
        holder.addOnClickListener(R.id.tv_go_grab_detail);
        // An appointTime of 0 is treated as no appointment.
        long timestamp = NumberUtils.parseLong(item.appointTime);
        String time = "";
        // The row is made visible first because views are recycled. A row hidden for an earlier
        // type 5 or 6 order would otherwise stay hidden when it is reused.
        holder.setVisible(R.id.ll_time, true);
        if (timestamp == 0) {
            // For order types 5 and 6 with no appointment, the whole time line is removed instead
            // of showing "未预约" (not booked).
            if (item.getOrderType() == 5 || item.getOrderType() == 6) {
                holder.setGone(R.id.ll_time, false);
            } else {
                time = "未预约";
            }
        } else {
            time = DateUtils.formatTimestamp(timestamp, "yyyy.MM.dd HH:mm");
        }
        // time stays empty when the line is hidden, so no stale text is left in the view.
        holder.setText(R.id.tv_order_service_time, time);
    }

    @Override
    public int layout() {
        return R.layout.item_order_finish;
    }


    @Override
    public int viewType() {
        return 1;
    }
}
