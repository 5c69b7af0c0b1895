/*
 * Shows settings rows through a multi-type adapter. Each row's view type comes from its style
 * field, and binding goes to the registered provider. The shared convert step then hides the
 * divider on the last row.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.SettingBean;

import java.util.List;

public class MineSettingAdapter extends MultipleItemRvAdapter {

    @Override
    protected int getViewType(Object data) {
        // Every item in the data list must be a SettingBean, or this cast throws.
        SettingBean settingBean = (SettingBean) data;
        return getViewTypeForSetting(settingBean);
    }

    public MineSettingAdapter(List data) {
        super(data);
        // The providers must be registered after the data is set; without this call no row can be
        // bound.
        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new MineSettingAdapter2());
    }

    /**
     * Style 1 maps to view type 1, and any other style, including 0 or unknown values, maps to 0.
     */
    protected int getViewTypeForSetting(SettingBean settingBean) {
        if (settingBean.style == 1)
            return 1;
        else
            return 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        SettingBean settingBean = (SettingBean) item;
        convertSetting(helper, settingBean);
    }

    protected void convertSetting(BaseViewHolder helper, SettingBean item) {
        // The parent call hands the row to the provider matching its view type before the divider
        // is adjusted.
        super.convert(helper, item);
        // The divider is visible unless this row is last: with 5 rows, position 4 equals 5 - 1, so
        // its line is gone.
        helper.setGone(R.id.v_line, !(helper.getAdapterPosition() == CollectionUtil.size(getData()) - 1));
    }
}
