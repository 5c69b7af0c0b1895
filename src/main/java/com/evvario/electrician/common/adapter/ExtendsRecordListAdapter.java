/*
 * Renders score records as rows, each with a title, a signed score in green or orange, and the
 * creation time formatted as date and time.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.ExtendsRecordRes;

/**
 * 积分记录列表
 */
public class ExtendsRecordListAdapter extends BaseQuickAdapter<ExtendsRecordRes.ExtendsRecord, BaseViewHolder> {

    public ExtendsRecordListAdapter() {
        super(R.layout.item_extends_record_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExtendsRecordRes.ExtendsRecord item) {
        // Records whose origin is EXCHANGE show their remark. Any other origin shows fromUser, or
        // nothing when it is null or empty, followed by originDesc.
        if(TextUtils.equals(item.origin,"EXCHANGE")){
            helper.setText(R.id.tv_record_name,item.remark);
        }else{
            helper.setText(R.id.tv_record_name, (TextUtils.isEmpty(item.fromUser) ? "" : item.fromUser) + item.originDesc);
        }

        // Only positive values get a plus sign and green, so 5 shows "+5". Zero and negatives stay
        // as they are, so 0 and -3 show "0" and "-3" in orange.
        helper.setText(R.id.tv_record_integral, item.integral > 0 ? "+"+item.integral : item.integral+"");
        helper.setTextColor(R.id.tv_record_integral, mContext.getResources().getColor(item.integral > 0 ? R.color.color_0dba54 : R.color.color_fa6400));
        helper.setText(R.id.tv_record_time, DateUtils.formatTimestamp(item.createTime,"yyyy-MM-dd HH:mm:ss"));
    }
}
