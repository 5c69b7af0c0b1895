/*
 * Grab-order list that gives each GrabBean one of two view types and registers one item provider
 * for each kind of order. updateLocation passes a new location on to both providers.
 */
package com.evvario.electrician.common.adapter;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.evvario.electrician.common.bean.GrabBean;

public class GrabsListAdapter extends MultipleItemRvAdapter{

    private GrabOrderAdapter callEleProvider;
    private GrabOrderServiceAdapter serviceProvider;

    @Override
    protected int getViewType(Object o) {
        return getItemType((GrabBean) o);
    }

    public GrabsListAdapter() {
        // finishInitialize runs after the super call; that is where the library calls
        // registerItemProvider, which creates the two providers.
        super(null);
        finishInitialize();
    }

    /**
     * The providers are only assigned in registerItemProvider(), so the null checks cover any call
     * made before they exist.
     */
    public void updateLocation(AMapLocation location){
        if(callEleProvider != null){
            callEleProvider.setLocation(location);
        }
        if(serviceProvider != null){
            serviceProvider.setLocation(location);
        }
    }


    protected int getItemType(GrabBean grabBean) {
        // Type 0 when contentJson carries callEleContent; type 1 otherwise, including when
        // contentJson itself is null.
        if(grabBean.contentJson != null && grabBean.contentJson.callEleContent != null){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public void registerItemProvider() {
        // Both providers are kept in fields so that updateLocation can reach them later.
        callEleProvider = new GrabOrderAdapter();
        mProviderDelegate.registerProvider(callEleProvider);
        serviceProvider = new GrabOrderServiceAdapter();
        mProviderDelegate.registerProvider(serviceProvider);
    }
}
