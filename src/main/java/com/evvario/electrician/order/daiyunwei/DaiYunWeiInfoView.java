/*
 * Builds the read-only goods and payment section of an order detail screen and appends it to a
 * LinearLayout supplied by the caller. showOrderInfo inflates one content view and fills a goods
 * RecyclerView through a GoodsAdapter. The adapter carries a caption header row and two footer
 * rows: one for a custom member deduction, shown only when a member name exists, and one for the
 * order total. A second RecyclerView shows offline payment photos, which buildCertificateList
 * wraps into a single titled, non-editable section; it is hidden when there are none. Nothing is
 * kept between calls, so each call appends a fresh section.
 */
package com.evvario.electrician.order.daiyunwei;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.GoodsAdapter;
import com.evvario.electrician.common.adapter.TitleAndPicAdapter;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.bean.TitleAndPicRvBean;

import java.util.ArrayList;

public class DaiYunWeiInfoView {
	public void showOrderInfo(Context context, OrderDetailRes orderDetailRes, LinearLayout infoContentLayout) {
		// When the goods list has size zero, nothing is inflated, so the payment photos are
		// skipped as well.
		if (CollectionUtil.size(orderDetailRes.goods) == 0) {
			return;
		}

		View contentView = View.inflate(context, R.layout.view_ele_dai_yun_wei_info, null);
		infoContentLayout.addView(contentView);

		RecyclerView rvGoods = contentView.findViewById(R.id.rv_service_goods);
		GoodsAdapter adapter = new GoodsAdapter();
		rvGoods.setAdapter(adapter);
		rvGoods.setNestedScrollingEnabled(false);
		rvGoods.setAnimation(null);
		rvGoods.setLayoutManager(new LinearLayoutManager(context));
		// The adapter is static, with header and footers around the goods rows, so paging is
		// switched off.
		adapter.setEnableLoadMore(false);

		// The header reuses the goods item layout, so its three captions line up with the name,
		// quantity and price columns of each row.
		View headView = View.inflate(context, R.layout.item_good_finish_view, null);
		TextView headName = headView.findViewById(R.id.tv_good_name);
		TextView headNumber = headView.findViewById(R.id.tv_good_num);
		TextView headPrice = headView.findViewById(R.id.tv_good_price);
		headName.setText("名称");
		headNumber.setText("数量");
		headPrice.setText("费用");
		adapter.addHeaderView(headView);

		// The member footer starts with its content row GONE, so orders without a custom member
		// show no empty row.
		View visitFooterView = View.inflate(context, R.layout.item_good_finish_view, null);
		RelativeLayout goodContentLayout = visitFooterView.findViewById(R.id.rl_good_content);
		goodContentLayout.setVisibility(View.GONE);
		TextView visitGoodsName = visitFooterView.findViewById(R.id.tv_good_name);
		visitGoodsName.setTextColor(context.getResources().getColor(R.color.color_ff6a62));
		TextView visitGoodsPrice = visitFooterView.findViewById(R.id.tv_good_price);
		visitGoodsPrice.setTextColor(context.getResources().getColor(R.color.color_ff6a62));
		visitFooterView.findViewById(R.id.v_goods_line).setVisibility(View.GONE);
		adapter.addFooterView(visitFooterView);

		// The total footer uses the same item layout; only its price is restyled, larger and bold.
		View footerView = View.inflate(context, R.layout.item_good_finish_view, null);
		TextView orderPayTotal = footerView.findViewById(R.id.tv_good_name);
		TextView orderPayTotalPrice = footerView.findViewById(R.id.tv_good_price);
		orderPayTotalPrice.setTextColor(context.getResources().getColor(R.color.color_ff6a62));
		orderPayTotalPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		TextPaint totalPaint = orderPayTotalPrice.getPaint();
		totalPaint.setFakeBoldText(true);
		orderPayTotal.setText("合计");
		footerView.findViewById(R.id.v_goods_line).setVisibility(View.GONE);
		adapter.addFooterView(footerView);

		// Setting the data after both footers are added keeps the header first, then the goods,
		// then the member row, then the total.
		adapter.setNewData(orderDetailRes.goods);
		// The total is formatted through s_cash_format with getPayAmount(), not summed from the
		// goods rows.
		orderPayTotalPrice.setText(context.getResources().getString(R.string.s_cash_format, orderDetailRes.getPayAmount()));

		// Both the member object and a non-empty name are required before the hidden row is shown.
		if (null != orderDetailRes.customMember && !TextUtils.isEmpty(orderDetailRes.customMember.name)) {
			goodContentLayout.setVisibility(View.VISIBLE);
			visitGoodsName.setText(orderDetailRes.customMember.name);
			// The leading minus shows the member price as a deduction from the goods above.
			visitGoodsPrice.setText("  - " + orderDetailRes.customMember.getTotalPrice());
		}

		RecyclerView rvCert = contentView.findViewById(R.id.rv_pay_certificate);
		// A photo list of size zero hides the certificate list entirely rather than showing an
		// empty section.
		if (CollectionUtil.size(orderDetailRes.payOfflinePhoto) > 0) {
			rvCert.setItemAnimator(null);
			rvCert.setLayoutManager(new LinearLayoutManager(context));
			TitleAndPicAdapter certificateAdapter = new TitleAndPicAdapter(buildCertificateList(orderDetailRes.payOfflinePhoto));
			certificateAdapter.setEditable(false);
			rvCert.setAdapter(certificateAdapter);
		} else {
			rvCert.setVisibility(View.GONE);
		}
	}

	/**
	 * Always returns a one-element list: a single bean titled 支付凭证 that holds every picture path
	 * passed in.
	 */
	private ArrayList<TitleAndPicRvBean> buildCertificateList(ArrayList<String> pics) {
		ArrayList<TitleAndPicRvBean> lists = new ArrayList<>();
		TitleAndPicRvBean bean = new TitleAndPicRvBean();
		bean.title = "支付凭证";
		bean.pics = pics;
		lists.add(bean);
		return lists;
	}


}
