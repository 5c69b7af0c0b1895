package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.c.a_2;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.GrabBean;
import com.evvario.electrician.common.overlay.util.LocationUtils;

/**
 * Same row layout as GrabOrderAdapter, but the order type text comes from whichever service
 * content block is present.
 */
public class GrabOrderServiceAdapter extends a_2<GrabBean, BaseViewHolder> {

    AMapLocation location;

    public void setLocation(AMapLocation location) {
        this.location = location;
    }

    @Override
    public void a(BaseViewHolder holder, GrabBean item, int i) {
        holder.a(R.id.tv_electrician_type, item.type);
        // All three are reset to false first, so an item that matches no content branch keeps none
        // of a reused row's earlier values.
        holder.b(R.id.iv_order_type, false);
        holder.b(R.id.tv_order_type, false);
        holder.b(R.id.tv_order_desc, false);
        // Branch order sets priority: only the first non-null content block is used, even when
        // several are set.
        if (item.contentJson.chargingPileInstallContentJson != null) {
            holder.b(R.id.iv_order_type, true);
            holder.b(R.id.tv_order_type, true);
            holder.a(R.id.tv_order_type, item.contentJson.chargingPileInstallContentJson.getPile());
        } else if (item.contentJson.powerGuaranteeContentJson != null) {
            holder.b(R.id.iv_order_type, true);
            holder.b(R.id.tv_order_type, true);
            holder.a(R.id.tv_order_type, item.contentJson.powerGuaranteeContentJson.getEquipment());
        } else if (item.contentJson.electricalMedicalContentJson != null) {
            holder.b(R.id.iv_order_type, true);
            holder.b(R.id.tv_order_type, true);
            // For this content type the text is item.type, the same value already bound to
            // tv_electrician_type.
            holder.a(R.id.tv_order_type, item.type);
        } else if (item.contentJson.annualAgentOperationAndMaintenanceJson != null) {
            holder.b(R.id.iv_order_type, true);
            holder.b(R.id.tv_order_type, true);
            holder.a(R.id.tv_order_type, item.contentJson.annualAgentOperationAndMaintenanceJson.getDesc());
        } else if (item.contentJson.ammeterContentJson != null) {
            holder.b(R.id.iv_order_type, true);
            holder.b(R.id.tv_order_type, true);
            String tip = "";
            // An empty ammeterUse leaves the text empty; months is added only when above 0, so 0
            // or a negative value shows ammeterUse alone.
            if (!TextUtils.isEmpty(item.contentJson.ammeterContentJson.ammeterUse)) {
                if (item.contentJson.ammeterContentJson.months > 0) {
                    tip = a.getString(R.string.lease_grab_tip, item.contentJson.ammeterContentJson.ammeterUse,
                            item.contentJson.ammeterContentJson.months);
                } else {
                    tip = item.contentJson.ammeterContentJson.ammeterUse;
                }
            }
            holder.a(R.id.tv_order_type, tip);
        }


        holder.a(R.id.tv_order_city_district, item.city + " " + item.district);
        // Same distance rule as GrabOrderAdapter: 2300 gives "2.3", and an invalid location clears
        // the text.
        if (!LocationUtils.isInvalid(location)) {
            String km = a.getString(R.string.s_distance, NumberUtils.formatNumber(item.distance / 1000f, "0.0"));
            holder.a(R.id.tv_order_distance, km);
        } else {
            holder.a(R.id.tv_order_distance, "");
        }
        if (item.isGrabOrder()) {
            holder.b(R.id.tv_order_state, true);
            holder.a(R.id.iv_no_grab, false);
            holder.a(R.id.tv_order_state);
        } else {
            holder.b(R.id.iv_no_grab, true);
            holder.a(R.id.tv_order_state, false);
        }
        holder.a(R.id.tv_order_time, DateUtils.formatRelativeTime(item.createTime / 1000, ""));

    }

    @Override
    public int b() {
        return R.layout.item_grab_order_view;
    }

    @Override
    public int a() {
        return 1;
    }
}
