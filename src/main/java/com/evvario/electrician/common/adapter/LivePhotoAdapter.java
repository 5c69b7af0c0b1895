package com.evvario.electrician.common.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtils;
import com.evvario.electrician.R;

public class LivePhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private boolean editable;

    public LivePhotoAdapter() {
        super(R.layout.item_live_photo);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Rebinds every row so each photo's delete control follows the new flag.
        notifyDataSetChanged();
    }


    @Override
    protected void a(BaseViewHolder helper, String item) {
        // An empty string marks the add-picture slot. It shows the add icon in place of a loaded
        // photo and has no delete control.
        if(TextUtils.isEmpty(item)){
            helper.b(R.id.iv_live_photo, R.mipmap.icon_add_pic);
            helper.a(R.id.iv_live_photo);
            helper.a(R.id.iv_delete, false);
        } else {
            helper.a(R.id.iv_live_photo, (View.OnClickListener) null);
            if(editable){
                helper.a(R.id.iv_delete);
            } else {
                helper.a(R.id.iv_delete, (View.OnClickListener) null);
            }
            helper.a(R.id.iv_delete, editable);
            // Photos are loaded at a fixed 200×200 size with 4dp rounded corners.
            ImageLoader.with(f_3).centerCrop()
                    .radius(DensityUtils.dp2px(f_3, 4.0F))
                    .override(200, 200)
                    .load(item).into((ImageView) helper.b(R.id.iv_live_photo));
        }
    }
}
