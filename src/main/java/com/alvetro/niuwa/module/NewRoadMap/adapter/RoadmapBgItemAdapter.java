/*
 * Sizes the roadmap background strip: each item is a tile whose height is the smaller screen side
 * and whose width is 73% of that, showing the item's drawable. The total width is fixed from the
 * initial list size when the adapter is built.
 */
package com.alvetro.niuwa.module.NewRoadMap.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.network.json.RodamapBgItem;

import java.util.List;

public class RoadmapBgItemAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<RodamapBgItem, BaseViewHolder> {

    /**
     * Width-to-height ratio of a tile; with a 1080px side, (int)(1080*0.73)=788.
     */
    public static final float WIDTH_HEIGHT_RATIO = 0.73f;
    public Context mContext;
    public final int mRealScreenHeight;
    public final int mTotalWidth;
    public final int mItemWidth;

    public RoadmapBgItemAdapter(Context context, List<RodamapBgItem> data) {
        super(data);
        mContext = context;
        addItemType(0, R.layout.item_roadmap_bg);
        mRealScreenHeight = SystemUtils.getSmallerScreenSide();
        mItemWidth = (int)(mRealScreenHeight * WIDTH_HEIGHT_RATIO);
        // Computed once here; for example, 5 items at 788px give 3940. Later list changes do not
        // update it.
        mTotalWidth = mItemWidth * data.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, RodamapBgItem item) {
        helper.getView(com.alvetro.sgqbniuwa.R.id.icon).setBackground(mContext.getResources().getDrawable(item.bg));
        ViewGroup.LayoutParams params = helper.getConvertView().getLayoutParams();
        if (params != null) {
            params.width = mItemWidth;
            params.height = mRealScreenHeight;
        }
    }
}
