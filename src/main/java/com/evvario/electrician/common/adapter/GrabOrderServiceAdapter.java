/*
 * Binds a service order in the grab list, using the same layout as GrabOrderAdapter but registered
 * as view type 1. It first hides the type icon, type text and description. It then fills the type
 * text from whichever content block is set: pile installation, power guarantee, medical, annual
 * maintenance or meter lease. The area, the distance (shown only while the shared location is
 * valid), the grab button or no-grab image, and the relative time are bound the same way as in
 * GrabOrderAdapter.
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

public class GrabOrderServiceAdapter extends BaseItemProvider<GrabBean, BaseViewHolder> {

    /**
     * Shared location set by the host. An invalid or null value blanks the distance on every row.
     */
    AMapLocation location;

    public void setLocation(AMapLocation location) {
        this.location = location;
    }

    @Override
    public void convert(BaseViewHolder holder, GrabBean item, int i) {
        holder.setText(R.id.tv_electrician_type, item.type);
        // Hiding these views up front clears the state a recycled row may carry. The description
        // is never made visible again in this adapter.
        holder.setVisible(R.id.iv_order_type, false);
        holder.setVisible(R.id.tv_order_type, false);
        holder.setVisible(R.id.tv_order_desc, false);
        // Branch order sets priority: only the first non-null content block is used, even when
        // several are set. A row without contentJson keeps all three hidden.
        if (item.contentJson == null) {
        } else if (item.contentJson.chargingPileInstallContentJson != null) {
            holder.setVisible(R.id.iv_order_type, true);
            holder.setVisible(R.id.tv_order_type, true);
            holder.setText(R.id.tv_order_type, item.contentJson.chargingPileInstallContentJson.getPile());
        } else if (item.contentJson.powerGuaranteeContentJson != null) {
            holder.setVisible(R.id.iv_order_type, true);
            holder.setVisible(R.id.tv_order_type, true);
            holder.setText(R.id.tv_order_type, item.contentJson.powerGuaranteeContentJson.getEquipment());
        } else if (item.contentJson.electricalMedicalContentJson != null) {
            holder.setVisible(R.id.iv_order_type, true);
            holder.setVisible(R.id.tv_order_type, true);
            // The medical block shows the order's own type text, not a field of the block.
            holder.setText(R.id.tv_order_type, item.type);
        } else if (item.contentJson.annualAgentOperationAndMaintenanceJson != null) {
            holder.setVisible(R.id.iv_order_type, true);
            holder.setVisible(R.id.tv_order_type, true);
            holder.setText(R.id.tv_order_type, item.contentJson.annualAgentOperationAndMaintenanceJson.getDesc());
        } else if (item.contentJson.ammeterContentJson != null) {
            holder.setVisible(R.id.iv_order_type, true);
            holder.setVisible(R.id.tv_order_type, true);
            // tip stays empty when ammeterUse is empty, so the type text is blank even though it
            // is visible.
            String tip = "";
            if (!TextUtils.isEmpty(item.contentJson.ammeterContentJson.ammeterUse)) {
                // With a positive months value, use and months are combined through
                // lease_grab_tip. Otherwise only the use text is shown, for example when months is
                // 0.
                if (item.contentJson.ammeterContentJson.months > 0) {
                    tip = mContext.getString(R.string.lease_grab_tip, item.contentJson.ammeterContentJson.ammeterUse,
                            item.contentJson.ammeterContentJson.months);
                } else {
                    tip = item.contentJson.ammeterContentJson.ammeterUse;
                }
            }
            holder.setText(R.id.tv_order_type, tip);
        }


        holder.setText(R.id.tv_order_city_district, item.city + " " + item.district);
        if (!LocationUtils.isInvalid(location)) {
            // Converts distance the same way as the grab row: 1500 becomes "1.5".
            String km = mContext.getString(R.string.s_distance, NumberUtils.formatNumber(item.distance / 1000f, "0.0"));
            holder.setText(R.id.tv_order_distance, km);
        } else {
            holder.setText(R.id.tv_order_distance, "");
        }
        // Grabbable rows get the clickable state button. Others show the no-grab image, and the
        // button is removed with GONE.
        if (item.isGrabOrder()) {
            holder.setVisible(R.id.tv_order_state, true);
            holder.setGone(R.id.iv_no_grab, false);
            holder.addOnClickListener(R.id.tv_order_state);
        } else {
            holder.setVisible(R.id.iv_no_grab, true);
            holder.setGone(R.id.tv_order_state, false);
        }
        // createTime is treated as milliseconds and converted to seconds for the relative format.
        holder.setText(R.id.tv_order_time, DateUtils.formatRelativeTime(item.createTime / 1000, ""));

    }

    @Override
    public int layout() {
        return R.layout.item_grab_order_view;
    }

    @Override
    public int viewType() {
        // Type 1 keeps these rows apart from GrabOrderAdapter's type 0, although both inflate
        // item_grab_order_view.
        return 1;
    }
}
