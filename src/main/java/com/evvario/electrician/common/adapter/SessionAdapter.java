/*
 * Shows message sessions with title, alert text and relative time. Keyword checks on the title
 * pick the type icon and the go-to label. The first matching branch wins, and a null or empty
 * title, or one with no known keyword, uses the order-progress icon and the go-to-order-detail
 * label.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.SessionBean;

public class SessionAdapter extends BaseQuickAdapter<SessionBean, BaseViewHolder> {
    public SessionAdapter() {
        super(R.layout.item_session_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, SessionBean item) {
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_alert, item.alert);
        // Each branch checks for an empty title first, so a null title never reaches contains.
        if (!TextUtils.isEmpty(item.title) && item.title.contains("订单进度提醒")) {
            helper.setImageResource(R.id.iv_im_type, R.mipmap.icon_message_order_progress);
            helper.setText(R.id.tv_message_go_detail, R.string.go_order_detail);
        } else if (!TextUtils.isEmpty(item.title) && item.title.contains("可抢订单提醒")) {
            helper.setImageResource(R.id.iv_im_type, R.mipmap.icon_message_grab_order);
            helper.setText(R.id.tv_message_go_detail, R.string.go_grab_order_detail);
        } else if (!TextUtils.isEmpty(item.title) && item.title.contains("流转订单提醒")) {
            helper.setImageResource(R.id.iv_im_type, R.mipmap.icon_message_transfer);
            helper.setText(R.id.tv_message_go_detail, R.string.go_order_detail);
        } else if (!TextUtils.isEmpty(item.title) && (item.title.contains("流转订单取消提醒") || item.title.contains("流转订单被接受"))) {
            helper.setImageResource(R.id.iv_im_type, R.mipmap.icon_message_transfer);
            helper.setText(R.id.tv_message_go_detail, R.string.go_app_home);
        } else if (!TextUtils.isEmpty(item.title) && item.title.contains("流转订单被拒绝")) {
            helper.setImageResource(R.id.iv_im_type, R.mipmap.icon_message_transfer_refuse);
            helper.setText(R.id.tv_message_go_detail, R.string.go_order_detail);
        } else {
            helper.setImageResource(R.id.iv_im_type, R.mipmap.icon_message_order_progress);
            helper.setText(R.id.tv_message_go_detail, R.string.go_order_detail);
        }

        // The time is divided by 1000 with integer division before formatting, so 5500 becomes 5
        // and the remainder is dropped.
        helper.setText(R.id.tv_message_time, DateUtils.formatRelativeTimeWithClock(item.createTime / 1000L, ""));
    }
}
