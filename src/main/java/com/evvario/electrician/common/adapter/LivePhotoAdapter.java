/*
 * Photo grid where each item is an image URL and an empty item serves as the add-picture slot.
 * setEditable switches whether photo tiles show a clickable delete button.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtil;
import com.evvario.electrician.R;

public class LivePhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private boolean editable;

    public LivePhotoAdapter() {
        super(R.layout.item_live_photo);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Rebinds every row so each delete button picks up the new mode at once.
        notifyDataSetChanged();
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Empty or null item is the add slot: it shows the add icon, reports clicks on the image
        // and hides the delete button.
        if(TextUtils.isEmpty(item)){
            helper.setImageResource(R.id.iv_live_photo, R.mipmap.icon_add_pic);
            helper.addOnClickListener(R.id.iv_live_photo);
            helper.setGone(R.id.iv_delete, false);
        } else {
            // Photo tiles drop any image click listener a recycled add-slot view might still
            // carry.
            helper.setOnClickListener(R.id.iv_live_photo, null);
            if(editable){
                helper.addOnClickListener(R.id.iv_delete);
            } else {
                helper.setOnClickListener(R.id.iv_delete, null);
            }
            helper.setGone(R.id.iv_delete, editable);
            // Loads a 200x200 center-cropped thumbnail with 4dp rounded corners.
            ImageLoader.with(mContext).centerCrop()
                    .roundCorners(DensityUtil.dp2px(mContext, 4.0F))
                    .override(200, 200)
                    .load(item).into(helper.getView(R.id.iv_live_photo));
        }
    }
}
