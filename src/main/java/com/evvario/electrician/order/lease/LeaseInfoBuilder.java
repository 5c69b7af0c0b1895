/*
 * Builds the lease-details block of an order screen and appends it to the given container. One
 * inflated view gets a goods list with a column-title header, a member-discount footer and a total
 * footer. After that it may show meter data (name, start reading and end reading) and a 3-column
 * grid of install and dismantle photos. It keeps no state between calls, and each call adds
 * another view, so the detail screen empties the container before every call.
 */
package com.evvario.electrician.order.lease;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.GoodsAdapter;
import com.evvario.electrician.common.adapter.LivePhotoAdapter;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.widget.SpaceDecoration;

import java.util.ArrayList;

/**
 * Holds no fields; the detail screen makes a new instance on every rebind and calls only
 * addLeaseInfoView.
 */
public class LeaseInfoBuilder {

    /**
     * 租赁信息
     */
    public void addLeaseInfoView(Context context, OrderDetailRes orderDetail, LinearLayout infoContent) {
        //耗材部分
        if (CollectionUtil.size(orderDetail.goods) == 0) return;
        // This point is reached only when the goods count is non-zero; with zero goods nothing is
        // added, so the meter data and photos are skipped as well.
        View leaseInfoView = LayoutInflater.from(context).inflate(R.layout.view_ele_lease_info, null);
        infoContent.addView(leaseInfoView);
        RecyclerView goodsRv = leaseInfoView.findViewById(R.id.rv_service_goods);
        GoodsAdapter goodsAdapter = new GoodsAdapter();
        goodsRv.setAdapter(goodsAdapter);
        goodsRv.setNestedScrollingEnabled(false);
        goodsRv.setAnimation(null);
        goodsRv.setLayoutManager(new LinearLayoutManager(context));
        goodsAdapter.setEnableLoadMore(false);
        //列表头部
        View goodHeadView = LayoutInflater.from(context).inflate(R.layout.item_good_finish_view, null);
        // The goods row layout is reused as the header, with fixed column titles for name,
        // quantity and fee.
        TextView gNameHead = goodHeadView.findViewById(R.id.tv_good_name);
        TextView gNumHead = goodHeadView.findViewById(R.id.tv_good_num);
        TextView gPriceHead = goodHeadView.findViewById(R.id.tv_good_price);
        gNameHead.setText("名称");
        gNumHead.setText("数量");
        gPriceHead.setText("费用");
        goodsAdapter.addHeaderView(goodHeadView);
        //会员优惠
        View goodVipView = LayoutInflater.from(context).inflate(R.layout.item_good_finish_view, null);
        // The discount row's content starts hidden and is shown further down only when the order
        // has a member with a non-empty name.
        RelativeLayout goodVipContent = goodVipView.findViewById(R.id.rl_good_content);
        goodVipContent.setVisibility(View.GONE);
        TextView gNameVip = goodVipView.findViewById(R.id.tv_good_name);
        gNameVip.setTextColor(context.getResources().getColor(R.color.color_ff6a62));
        TextView gPriceVip = goodVipView.findViewById(R.id.tv_good_price);
        gPriceVip.setTextColor(context.getResources().getColor(R.color.color_ff6a62));
        View gVipLine = goodVipView.findViewById(R.id.v_goods_line);
        gVipLine.setVisibility(View.GONE);
        goodsAdapter.addFooterView(goodVipView);
        //合计
        View goodEndView = LayoutInflater.from(context).inflate(R.layout.item_good_finish_view, null);
        // The total row is added after the discount footer, so it sits at the very bottom of the
        // list.
        TextView gNameEnd = goodEndView.findViewById(R.id.tv_good_name);
        TextView gPriceEnd = goodEndView.findViewById(R.id.tv_good_price);
        gPriceEnd.setTextColor(context.getResources().getColor(R.color.color_ff6a62));
        // The total price is drawn at 16dp with fake bold so it stands out from the item rows.
        gPriceEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        gPriceEnd.getPaint().setFakeBoldText(true);
        gNameEnd.setText("合计");
        View gEndLine = goodEndView.findViewById(R.id.v_goods_line);
        gEndLine.setVisibility(View.GONE);
        goodsAdapter.addFooterView(goodEndView);

        // The rows come straight from the goods list, but the total is not summed from them; it is
        // the order's getPayAmount formatted through the s_cash_format string.
        goodsAdapter.setNewData(orderDetail.goods);
        gPriceEnd.setText(context.getResources().getString(R.string.s_cash_format, orderDetail.getPayAmount()));

        //会员
        if (orderDetail.customMember != null && !TextUtils.isEmpty(orderDetail.customMember.name)) {
            goodVipContent.setVisibility(View.VISIBLE);
            gNameVip.setText(orderDetail.customMember.name);
            // The discount text is two spaces, a minus and the member total; for example, a
            // getTotalPrice of 20 shows "  - 20".
            gPriceVip.setText("  - " + orderDetail.customMember.getTotalPrice());
        }

        // From here on contentJson and its ammeterContentJson must be non-null. Without a meter
        // name the method returns, leaving both the meter block and the photo grid hidden.
        if (TextUtils.isEmpty(orderDetail.contentJson.ammeterContentJson.ammeterName))
            return;
        //电表信息
        leaseInfoView.findViewById(R.id.ll_lease_device_info).setVisibility(View.VISIBLE);
        TextView title = leaseInfoView.findViewById(R.id.tv_lease_device_info);
        TextView deviceNo = leaseInfoView.findViewById(R.id.tv_order_lease_device_no);
        deviceNo.setText(orderDetail.contentJson.ammeterContentJson.ammeterName);
        // The end reading counts as set only when stopTime is positive and stopKwh parses above
        // zero. For example, a stopTime of 0 or a stopKwh of "0" keeps the end row hidden and
        // leaves the title as the layout has it.
        boolean isEndSetting = (orderDetail.contentJson.ammeterContentJson.stopTime > 0 && NumberUtils.parseDouble(orderDetail.contentJson.ammeterContentJson.stopKwh) > 0);
        if (isEndSetting) {
            title.setText("电表信息");
            leaseInfoView.findViewById(R.id.ll_order_lease_end_kwh).setVisibility(View.VISIBLE);
            TextView endKWhText = leaseInfoView.findViewById(R.id.tv_order_lease_end_kwh);
            String endKwh = orderDetail.contentJson.ammeterContentJson.stopKwh;
            endKWhText.setText(TextUtils.isEmpty(endKwh) ? "" : endKwh);
        }
        ((TextView) leaseInfoView.findViewById(R.id.tv_order_lease_start_kwh)).setText("" + orderDetail.contentJson.ammeterContentJson.startKwh);
        //图片
        ArrayList<String> livePic = new ArrayList<>();
        // Install photos are added before dismantle photos, so the grid shows them in that order.
        if (CollectionUtil.size(orderDetail.contentJson.ammeterContentJson.installLivePhoto) > 0)
            livePic.addAll(orderDetail.contentJson.ammeterContentJson.installLivePhoto);
        if (CollectionUtil.size(orderDetail.contentJson.ammeterContentJson.dismantleLivePhoto) > 0)
            livePic.addAll(orderDetail.contentJson.ammeterContentJson.dismantleLivePhoto);
        View livePicContainer = leaseInfoView.findViewById(R.id.ll_order_live_pic);
        if (CollectionUtil.size(livePic) > 0) {
            livePicContainer.setVisibility(View.VISIBLE);
            RecyclerView livePicRv = leaseInfoView.findViewById(R.id.rv_live_pic);
            LivePhotoAdapter livePhotoAdapter = new LivePhotoAdapter();
            // The grid is display-only; the adapter is told not to allow editing.
            livePhotoAdapter.setEditable(false);
            livePicRv.setItemAnimator(null);
            // Three columns with 8dp and 6dp spacing; edge spacing is turned off.
            livePicRv.setLayoutManager(new GridLayoutManager(context, 3));
            SpaceDecoration spaceDecoration = new SpaceDecoration(DensityUtil.dp2px(context, 8.0F), DensityUtil.dp2px(context, 6.0F), 0);
            spaceDecoration.setIncludeEdge(false);
            livePicRv.addItemDecoration(spaceDecoration);
            livePicRv.setAdapter(livePhotoAdapter);
            livePhotoAdapter.setNewData(livePic);
        } else {
            livePicContainer.setVisibility(View.GONE);
        }
    }
}
