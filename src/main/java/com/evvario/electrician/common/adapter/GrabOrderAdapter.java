/*
 * Binds one call-electrician order in the grab list. It shows the type, the fault type and
 * description from callEleContent, the area, the distance, a grab button or a no-grab image, and a
 * relative creation time. The host sets one shared location through setLocation. Every row shows a
 * distance only while that location is valid, so the host should refresh the list after changing
 * it.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.GrabBean;
import com.evvario.electrician.common.map.location.LocationUtils;

public class GrabOrderAdapter extends BaseItemProvider<GrabBean, BaseViewHolder> {

    /**
     * Shared by all rows. If it is null or invalid, every row shows an empty distance.
     */
    AMapLocation location;

    public void setLocation(AMapLocation location) {
        this.location = location;
    }

    @Override
    public void convert(BaseViewHolder holder, GrabBean item, int i) {
        holder.setText(R.id.tv_electrician_type, item.type);
        // If contentJson or callEleContent is missing, the type and description views are not
        // touched and keep whatever the recycled view held.
        if (item.contentJson != null) {
            if (item.contentJson.callEleContent != null) {
                holder.setText(R.id.tv_order_type, item.contentJson.callEleContent.faultType);
                // An empty description is hidden with setVisible(false), which keeps its space in
                // the layout.
                if (!TextUtils.isEmpty(item.contentJson.callEleContent.faultDescription)) {
                    holder.setText(R.id.tv_order_desc, item.contentJson.callEleContent.faultDescription);
                    holder.setVisible(R.id.tv_order_desc, true);
                } else {
                    holder.setVisible(R.id.tv_order_desc, false);
                }
            }
        }
        holder.setText(R.id.tv_order_city_district, item.city + " " + item.district);
        if (!LocationUtils.isInvalid(location)) {
            // distance is divided by 1000 and shown with one decimal, for example 2340 becomes
            // "2.3".
            String km = mContext.getString(R.string.s_distance, NumberUtils.formatNumber(item.distance / 1000f, "0.0"));
            holder.setText(R.id.tv_order_distance, km);
        } else {
            holder.setText(R.id.tv_order_distance, "");
        }
        // Only grabbable orders get the clickable state button. Otherwise the no-grab image is
        // shown and the button is removed with GONE.
        if (item.isGrabOrder()) {
            holder.setVisible(R.id.tv_order_state, true);
            holder.setGone(R.id.iv_no_grab, false);
            holder.addOnClickListener(R.id.tv_order_state);
        } else {
            holder.setVisible(R.id.iv_no_grab, true);
            holder.setGone(R.id.tv_order_state, false);
        }
        // createTime is divided by 1000, so it is read as milliseconds and passed on as seconds.
        holder.setText(R.id.tv_order_time, DateUtils.formatRelativeTime(item.createTime / 1000, ""));
    }

    @Override
    public int layout() {
        return R.layout.item_grab_order_view;
    }

    @Override
    public int viewType() {
        return 0;
    }
}
