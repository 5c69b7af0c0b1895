/*
 * Lazily created shared-preferences store named "share_common", whose key comes from a string
 * resource read on first use and then kept in shareName.
 */
package com.evvario.electrician.common.dictionary;

import android.text.TextUtils;

import com.lc.baselib.base.BaseSharedPreferences;
import com.evvario.electrician.App;
import com.evvario.electrician.R;

public class ShareManager extends BaseSharedPreferences {

    private static ShareManager instance;

    private String shareName = "";


    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    @Override
    protected String getKey() {
        // The resource is looked up only while shareName is empty, so normally on the first call
        // alone.
        if (TextUtils.isEmpty(shareName)) {
            shareName = App.getInstance().getString(R.string.s_d_k);
        }
        return shareName;
    }

    @Override
    public String getName() {
        return "share_common";
    }
}
