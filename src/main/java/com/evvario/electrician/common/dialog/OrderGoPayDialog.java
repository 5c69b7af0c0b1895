/*
 * Shows a bottom sheet listing order goods with a header row, an optional custom-member deduction
 * row and a total row, and either a pay code or a go-pay button. The factory methods pack their
 * inputs into one string argument, and setupViews unpacks it when the view is first built. If an
 * order detail is present, its goods, member and pay amount win over a plain goods list.
 * setupRecyclerView must run before the data is bound, because it creates the adapter and the
 * footer views that setupViews fills in. The listener fires only when the go-pay button is
 * pressed.
 */
package com.evvario.electrician.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.lc.baselib.barcode.BarcodeEncoder;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.GoodsAdapter;
import com.evvario.electrician.common.bean.GoodBean;
import com.evvario.electrician.common.bean.OrderDetailRes;

import java.util.ArrayList;

/**
 * 订单详情二维码、到付/当面付
 */
public class OrderGoPayDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so a second onCreateView call reuses the same tree instead of
     * rebuilding it and binding the data again.
     */
    private View  contentView;
    private TextView totalPriceView;
    private RecyclerView goodsRecyclerView;
    private GoodsAdapter goodsAdapter;

    private View customRow;
    private TextView customNameView, customPriceView;
    private ImageView payCodeImage;

    /**
     * Chooses the bottom panel: 1 shows the pay code image; any other value shows the go-pay
     * button.
     */
    private int payType;

    /**
     * All parameters travel as one BundleParamsBean string under "json_params"; the keys
     * "goodBeans", "type" and "codeUrl" must match the names setupViews reads.
     */
    public static OrderGoPayDialog createWithGoods(int type,
                                             ArrayList<GoodBean> list, String codeUrl){
        OrderGoPayDialog dialog = new OrderGoPayDialog();
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("goodBeans", list);
        params.addParam("type", type);
        params.addParam("codeUrl", codeUrl);
        Bundle args = new Bundle();
        args.putString("json_params", params.toString());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same as createWithGoods, but passes a whole order detail under "detail", which setupViews
     * checks first.
     */
    public static OrderGoPayDialog createWithOrderDetail(int type,
                                                   OrderDetailRes detail, String codeUrl){
        OrderGoPayDialog dialog = new OrderGoPayDialog();
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("detail", detail);
        params.addParam("type", type);
        params.addParam("codeUrl", codeUrl);
        Bundle args = new Bundle();
        args.putString("json_params", params.toString());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener is held only in a field, while the goods list and type go through the
     * arguments; no codeUrl is passed, so a type of 1 shows an empty code panel.
     */
    public static OrderGoPayDialog createWithGoodsAndListener(int type,
                                                        ArrayList<GoodBean> list, UpVersionListener listener){
        OrderGoPayDialog dialog = new OrderGoPayDialog();
        dialog.setListener(listener);
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("goodBeans", list);
        params.addParam("type", type);
        Bundle args = new Bundle();
        args.putString("json_params", params.toString());
        dialog.setArguments(args);
        return dialog;
    }

    public static OrderGoPayDialog createWithOrderDetailAndListener(int type,
                                                               OrderDetailRes detail, UpVersionListener listener){
        OrderGoPayDialog dialog = new OrderGoPayDialog();
        dialog.setListener(listener);
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("detail", detail);
        params.addParam("type", type);
        Bundle args = new Bundle();
        args.putString("json_params", params.toString());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Called with code 1 from onClick after the go-pay button is pressed.
     */
    private UpVersionListener listener;

    public void setListener(UpVersionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the dimmed dialog style; tapping outside or pressing back dismisses the dialog.
        setStyle(STYLE_NORMAL, R.style.dimamount_4_dialog);
        setCancelable(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still be attached to the previous dialog window; it is detached first
        // so it can be added again without an already-has-a-parent error.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        } else {
            contentView = inflater.inflate(R.layout.dialog_order_pay_by_code, container, false);
            setupViews(contentView);
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        // Anchors the window to the bottom of the screen.
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);

        // Stretches the window to the full display width and keeps the height the window already
        // has.
        int width = m.getDefaultDisplay().getWidth();
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    private void setupViews(View view) {

        // This must come first: it creates goodsAdapter, totalPriceView and the custom row views
        // that the rest of this method writes to.
        setupRecyclerView();

        BundleParamsBean params = BundleParamsBean.getParamsBean(getArguments());
        // Without parsable arguments the list stays empty and neither the pay code panel nor the
        // go-pay button is made visible.
        if (params == null) return;
        ArrayList<GoodBean> goods;
        OrderDetailRes.MemberInfo info = null;
        // An order detail takes precedence: its goods and customMember are used, and the goods
        // list argument is ignored. Without a detail, the list is deserialized through a TypeToken
        // so its element type is kept.
        OrderDetailRes detail = params.getObjectParam("detail", OrderDetailRes.class);
        if (detail == null) {

            goods = params.getObjectParam("goodBeans",
                    new TypeToken<ArrayList<GoodBean>>() {
                    }.getType());
        } else {
            goods = detail.goods;
            info = detail.customMember;
        }
        payType = params.getIntParam("type");

        goodsAdapter.setNewData(goods);

        if (payType == 1) {
            contentView.findViewById(R.id.ll_pay_code).setVisibility(View.VISIBLE);
            payCodeImage = contentView.findViewById(R.id.iv_pay_code);

            String codeUrl = params.getStrParam("codeUrl");
            // With an empty codeUrl the panel is shown without an image. Encoding errors are only
            // printed, so the dialog still opens.
            if (!TextUtils.isEmpty(codeUrl)) {
                try {
                    // Renders codeUrl as a 200 by 200 pixel bitmap.
                    Bitmap bitmap = BarcodeEncoder.encode(codeUrl, 200, 200);
                    payCodeImage.setImageBitmap(bitmap);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        } else {
            contentView.findViewById(R.id.tv_order_go_pay).setVisibility(View.VISIBLE);
            // The dialog itself handles the click; see onClick.
            contentView.findViewById(R.id.tv_order_go_pay).setOnClickListener(this);
        }

        // With a detail, the server's pay amount is shown as is; otherwise the total is summed
        // locally from the goods.
        totalPriceView.setText(detail == null ?
                calculateTotalText(goods) : getContext().getResources().getString(R.string.s_cash_format, detail.getPayAmount()));

        // Waits 100 ms so the list has laid out its children before scrollToBottom reads them and
        // brings the footer rows into view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, 100);

        // The deduction row stays hidden unless the member info has a non-empty name, so a plain
        // goods list never shows it.
        if (info != null && !TextUtils.isEmpty(info.name)){
            customRow.setVisibility(View.VISIBLE);
            customNameView.setText(info.name);
            // The leading minus marks the member total as a deduction from the listed goods.
            customPriceView.setText("  - " + info.getTotalPrice());
        }
    }

    private void setupRecyclerView() {
        goodsRecyclerView = contentView.findViewById(R.id.rv_service_goods);
        goodsAdapter = new GoodsAdapter();
        goodsRecyclerView.setAdapter(goodsAdapter);
        goodsRecyclerView.setNestedScrollingEnabled(false);
        goodsRecyclerView.setAnimation(null);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        goodsAdapter.setEnableLoadMore(false);

        addSummaryRows();
    }

    /**
     * Every row reuses the goods item layout, so the header labels and footer values line up in
     * the same columns as the goods. The footers are added in order: the custom row first, then
     * the total row.
     */
    private void addSummaryRows(){
        View header = View.inflate(getContext(), R.layout.item_good_finish_view, null);
        TextView nameView = header.findViewById(R.id.tv_good_name);
        TextView numView = header.findViewById(R.id.tv_good_num);
        TextView priceView = header.findViewById(R.id.tv_good_price);
        nameView.setText("名称");
        numView.setText("数量");
        priceView.setText("费用");
        goodsAdapter.addHeaderView(header);

        View footer = View.inflate(getContext(), R.layout.item_good_finish_view, null);
        customRow = footer.findViewById(R.id.rl_good_content);
        // Hidden until setupViews finds member info with a name.
        customRow.setVisibility(View.GONE);
        customNameView = footer.findViewById(R.id.tv_good_name);
        customNameView.setTextColor(getResources().getColor(R.color.color_ff6a62));
        customPriceView = footer.findViewById(R.id.tv_good_price);
        customPriceView.setTextColor(getResources().getColor(R.color.color_ff6a62));
        footer.findViewById(R.id.v_goods_line).setVisibility(View.GONE);
        goodsAdapter.addFooterView(footer);

        // The total row, whose price cell becomes totalPriceView and is written by setupViews.
        View footer1 = View.inflate(getContext(), R.layout.item_good_finish_view, null);
        TextView footer1NameView = footer1.findViewById(R.id.tv_good_name);
        totalPriceView = footer1.findViewById(R.id.tv_good_price);
        totalPriceView.setTextColor(getResources().getColor(R.color.color_ff6a62));
        totalPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        totalPriceView.getPaint().setFakeBoldText(true);
        footer1NameView.setText("合计");
        footer1.findViewById(R.id.v_goods_line).setVisibility(View.GONE);
        goodsAdapter.addFooterView(footer1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses on any click, then reports code 1 only for the go-pay button.
        dismiss();
        if (id == R.id.tv_order_go_pay){
            if (listener != null)
                listener.onButtonClick(OrderGoPayDialog.this, 1);
        }
    }

    /**
     * 计算总价
     */
    private String calculateTotalText(ArrayList<GoodBean> goodBeans) {

        // Returns an empty string when the fragment is not attached, because the format resource
        // cannot be read without a context.
        if (getContext() == null) return "";

        if (goodBeans == null || CollectionUtil.size(goodBeans) == 0)
            return getContext().getResources().getString(R.string.s_cash_format, "0.00");

        double total = 0;

        // Sums price times quantity. For example, price "12.50" with num 2 plus price "3" with num
        // 1 gives 28.0, which is passed through formatMoney and then s_cash_format.
        for (GoodBean good : goodBeans) {
            total += NumberUtils.parseDouble(good.getPrice()) * good.num;
        }

        return getContext().getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(total + ""));
    }

    private void scrollToBottom(){
        // Takes the adapter position of the last laid-out child and smooth-scrolls one past it.
        // For example, if the last visible child is at position 5, it scrolls to 6, uncovering the
        // next header, goods or footer row.
        int childCount = goodsRecyclerView.getChildCount();
        View childAt = goodsRecyclerView.getChildAt(childCount - 1);
        int itemPosition = goodsRecyclerView.getChildLayoutPosition(childAt);
        goodsRecyclerView.smoothScrollToPosition(itemPosition + 1);
    }
}
