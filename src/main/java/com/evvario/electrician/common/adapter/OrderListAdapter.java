package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.evvario.electrician.common.bean.GrabBean;

public class OrderListAdapter extends MultipleItemRvAdapter {

    public OrderListAdapter() {
        super(null);
        a();
    }

    @Override
    public void v() {
        a.a(new FinishedOrderAdapter());
    }

    @Override
    protected int b(Object data) {
        GrabBean grabBean = (GrabBean) data;
        // Every GrabBean maps to type 1 whatever its fields, so all rows share one view type.
        return getViewTypeForGrab(grabBean);
    }

    protected int getViewTypeForGrab(GrabBean grab) {
        return 1;
    }

}
