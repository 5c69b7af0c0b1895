/*
 * Shows titled picture groups, each with its own four-column grid of photos bound by a
 * LivePhotoAdapter. The editable flag is copied to each group when it binds. Photo taps are
 * forwarded to one listener together with the group's position and the photo's position.
 */
package com.evvario.electrician.common.adapter;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DensityUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.TitleAndPicRvBean;
import com.evvario.electrician.common.widget.SpaceDecoration;

import java.util.List;

public class TitleAndPicAdapter extends BaseQuickAdapter<TitleAndPicRvBean, BaseViewHolder> {

    public TitleAndPicAdapter(@Nullable List<TitleAndPicRvBean> data) {
        super(R.layout.item_title_and_pic, data);
    }

    private TitleAndPicAdapter.OnPicClickListener listener;
    private boolean editable;

    public void setEditable(boolean editable) {
        // The flag is copied into each nested adapter only when a row binds, so every row is
        // rebound to apply it.
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setOnPicClickListener(TitleAndPicAdapter.OnPicClickListener listener) {
        // Read when a photo is tapped, so it may be set after rows are already bound.
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, TitleAndPicRvBean item) {
        helper.setText(R.id.tv_pic_title, item.title);
        // A fresh nested adapter is created on every bind and replaces the previous one on the
        // recycled grid.
        LivePhotoAdapter sceneSurveyAdapter = new LivePhotoAdapter();
        sceneSurveyAdapter.setEditable(editable);
        RecyclerView rvPic = helper.getView(R.id.rv_survey_pic);
        rvPic.setItemAnimator(null);
        rvPic.setLayoutManager(new GridLayoutManager(mContext, 4));
        SpaceDecoration spaceDecoration = new SpaceDecoration(DensityUtil.dp2px(mContext, 8.0F),
                DensityUtil.dp2px(mContext, 6.0F), 0);
        spaceDecoration.setIncludeEdge(false);
        // a recycled holder already carries its decoration
        if (rvPic.getItemDecorationCount() == 0) {
            rvPic.addItemDecoration(spaceDecoration);
        }
        rvPic.setAdapter(sceneSurveyAdapter);
        // The nested data is set after the adapter is attached to the grid.
        sceneSurveyAdapter.setNewData(item.pics);
        sceneSurveyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The group position is read when the tap happens, so it reflects any moves since
                // binding; without a listener the tap is ignored.
                if (listener != null)
                    listener.onPicClick(adapter, view, helper.getAdapterPosition(), position);
            }
        });
    }

    /**
     * Receives the nested adapter and tapped view, plus the outer group position and the photo
     * position inside that group.
     */
    public interface OnPicClickListener {
        void onPicClick(BaseQuickAdapter adapter, View view, int adapterPosition, int position);
    }
}
