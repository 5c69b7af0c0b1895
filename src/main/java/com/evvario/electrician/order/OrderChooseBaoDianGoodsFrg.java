/*
 * Lets the user choose a bao dian goods item, a service duration in hours and a service time.
 * Optional arguments equipment, serviceDuration and serviceTime can prefill all three. The goods
 * list is fetched through AppConfigManager when the view is built, and a passed equipment type is
 * matched to its index in that list. Each picker writes its field and its label together. Submit
 * checks the labels and the goods match, then returns the duration, the time in millis and the
 * selected goods object as an OK activity result and finishes.
 */
package com.evvario.electrician.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.ElectricianBaoDianGoodsRes;
import com.evvario.electrician.common.dialog.ArrayPickDialog;
import com.evvario.electrician.common.dialog.DatePickerDialog;
import com.evvario.electrician.common.dictionary.AppConfigManager;
import com.evvario.electrician.common.dictionary.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 订单：包点（设备/时长/时间等）
 */
public class OrderChooseBaoDianGoodsFrg extends AppBaseFrg {

    private TextView typeView;
    private TextView durationView;
    private TextView timeView;

    private String equipmentType;
    /**
     * 0 means no duration has been given or picked yet.
     */
    private int serviceDuration; // 单位：小时
    /**
     * 0 means no time was passed in.
     */
    private long serviceTime;

    /**
     * Index into goodsList of the chosen item. It only means something once goodsList is loaded
     * and the type matches.
     */
    private int selectedGoodsIndex = 0;
    private Calendar serviceCalendar;
    private ArrayList<String> durationOptions;

    private ArrayList<ElectricianBaoDianGoodsRes.BaoDianGoods> goodsList;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.baodian_choose_goods_title, true);

        // Without a params bean, the fields keep null and 0, and all three labels stay empty.
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        if (paramsBean != null) {
            equipmentType = paramsBean.getStrParam("equipment");
            serviceDuration = paramsBean.getIntParam("serviceDuration");
            serviceTime = paramsBean.getLongParam("serviceTime");
        }

        typeView = findView(R.id.tv_baodian_type);
        durationView = findView(R.id.tv_baodian_duration);
        timeView = findView(R.id.tv_baodian_time);

        findView(R.id.tv_order_choose_goods_submit).setOnClickListener(this);
        findView(R.id.rl_baodian_type).setOnClickListener(this);
        findView(R.id.rl_baodian_duration).setOnClickListener(this);
        findView(R.id.rl_baodian_time).setOnClickListener(this);

        // A passed time seeds both the calendar and the label. Otherwise the calendar holds the
        // current moment but the label stays empty, so submit still needs a pick.
        if (serviceTime > 0) {
            serviceCalendar = Calendar.getInstance();
            serviceCalendar.setTimeInMillis(serviceTime);
            timeView.setText(DateUtils.formatTimestamp(serviceCalendar.getTimeInMillis(), "yyyy.MM.dd HH:mm"));
        } else {
            serviceCalendar = Calendar.getInstance();
        }

        if (!TextUtils.isEmpty(equipmentType)) {
            typeView.setText(equipmentType);
        }
        if (serviceDuration > 0) {
            durationView.setText(getString(R.string.baodian_service_duration, "" + serviceDuration));
        }

        // Loads quietly at start. The picker only opens after a load started by tapping the type
        // row.
        loadGoods(false);
    }

    /**
     * 加载包点商品列表
     */
    private void loadGoods(boolean isShow) {
        AppConfigManager.getInstance().fetchBaoDianGoods(new AppConfigManager.GoodsCallback() {
            @Override
            public void onGoodsLoaded(ElectricianBaoDianGoodsRes goods) {
                // A null response keeps any list already loaded. The cast relies on result being
                // an ArrayList.
                if (goods != null) {
                    goodsList = (ArrayList<ElectricianBaoDianGoodsRes.BaoDianGoods>) goods.result;
                }
                // If no item has the passed type, the index keeps its old value. For example, type
                // "B" against a list [A, C] leaves index 0 pointing at A, and submit then rejects
                // the A/B mismatch.
                if (!TextUtils.isEmpty(equipmentType)) {
                    int size = CollectionUtil.size(goodsList);
                    for (int i = 0; i < size; i++) {
                        if (TextUtils.equals(equipmentType, goodsList.get(i).equipmentType)) {
                            selectedGoodsIndex = i;
                            break;
                        }
                    }
                }
                if (isShow) showGoodsPicker();
            }

            @Override
            public void showLoading() {
                OrderChooseBaoDianGoodsFrg.this.showLoading(LOADING_DIALOG);
            }

            @Override
            public void hideLoading() {
                OrderChooseBaoDianGoodsFrg.this.hideLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_baodian_type) {
            // An empty or null list is fetched again, and the picker opens once the load returns.
            if (CollectionUtil.size(goodsList) == 0) {
                loadGoods(true);
            } else {
                showGoodsPicker();
            }
        } else if (id == R.id.rl_baodian_duration) {
            showDurationPicker();
        } else if (id == R.id.rl_baodian_time) {
            // The dialog opens at the current calendar value. A pick replaces the calendar object
            // and refreshes the label.
            DatePickerDialog.newInstance(DateUtils.formatTimestamp(serviceCalendar.getTimeInMillis(), "yyyy年MM月dd日  HH:mm"), new DatePickerDialog.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(Calendar calendar) {
                            serviceCalendar = calendar;

                            timeView.setText(DateUtils.formatTimestamp(serviceCalendar.getTimeInMillis(), "yyyy.MM.dd HH:mm"));
                        }
                    })
                    .showDialog(getFragmentManager(), "choose_date");
        } else if (id == R.id.tv_order_choose_goods_submit) {
            String serviceTimeStr = timeView.getText().toString();
            // Duration and time are checked through their label texts, not the fields, so the
            // picker's default of 4 hours and the calendar's default of now do not pass. Both must
            // come from the arguments or the pickers. The goods item must be loaded and of the
            // shown type: one that matches no item leaves the index pointing at another type.
            if (TextUtils.isEmpty(durationView.getText()) || TextUtils.isEmpty(serviceTimeStr) || TextUtils.isEmpty(equipmentType)
                    || CollectionUtil.size(goodsList) == 0 || !TextUtils.equals(equipmentType, goodsList.get(selectedGoodsIndex).equipmentType)) {
                ToastUtil.showToast("请选择费用项");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("serviceDuration", serviceDuration);
            // The result takes the time from the calendar, not from the serviceTime argument, so a
            // picked time wins.
            intent.putExtra("serviceTime", serviceCalendar.getTimeInMillis());
            intent.putExtra("serviceGoods", goodsList.get(selectedGoodsIndex));
            // If the fragment is detached from its activity, submit sets no result and the screen
            // does not close.
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 显示商品选择器
     */
    private void showGoodsPicker() {
        // The dialog opens at the current index. A pick sets index, type and label together, so
        // the type check in submit passes.
        ArrayPickDialog.newInstance(goodsList, selectedGoodsIndex, new ArrayPickDialog.OnValuePickedListener<ElectricianBaoDianGoodsRes.BaoDianGoods>() {
            @Override
            public void onPick(int position, ElectricianBaoDianGoodsRes.BaoDianGoods item) {
                selectedGoodsIndex = position;
                equipmentType = item.equipmentType;
                typeView.setText(item.equipmentType);
            }
        }).showDialog(getFragmentManager(), "baoDianGoods");
    }

    /**
     * 显示时长选择器
     */
    private void showDurationPicker() {
        // Built once and reused. Position i holds the label for i+1 hours, so the range is 1 to
        // 599 hours.
        if (durationOptions == null) {
            durationOptions = new ArrayList<>();
            for (int i = 1; i < 600; i++) {
                durationOptions.add(i + "小时");
            }
        }
        // With no duration yet, the picker opens at 4 hours. The field keeps 4 even if the dialog
        // is closed without a choice, but the label stays empty, which submit checks.
        if (serviceDuration == 0) {
            serviceDuration = 4;
        }
        // The duration maps back to its position by subtracting 1. For example, 8 hours opens the
        // dialog at index 7, "8小时".
        ArrayPickDialog.newInstance(durationOptions, serviceDuration - 1, new ArrayPickDialog.OnValuePickedListener<String>() {
                    @Override
                    public void onPick(int position, String item) {
                        // The number is recovered by stripping the 小时 suffix from the label. For
                        // example, "12小时" becomes 12.
                        serviceDuration = NumberUtils.parseInt(item.replace("小时", ""));
                        durationView.setText(item);
                    }
                })
                .showDialog(getFragmentManager(), "baoDianGoods");
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_order_choose_bao_dian_goods;
    }

    @Override
    public boolean hasTitleBar() {
        // A title bar is needed here because initView sets a title on it.
        return true;
    }

}
