/*
 * Lists orders through a multi-type adapter that starts with no data. Every item is given view
 * type 1, and rows are bound by the one registered provider.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.evvario.electrician.common.bean.GrabBean;

public class OrderListAdapter extends MultipleItemRvAdapter {

    public OrderListAdapter() {
        super(null);
        // Providers are registered only here, after the null data list is set.
        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new FinishedOrderAdapter());
    }

    @Override
    protected int getViewType(Object data) {
        // Items must be GrabBean instances, or this cast throws.
        GrabBean grabBean = (GrabBean) data;
        return getViewTypeForGrab(grabBean);
    }

    protected int getViewTypeForGrab(GrabBean grab) {
        return 1;
    }

}
