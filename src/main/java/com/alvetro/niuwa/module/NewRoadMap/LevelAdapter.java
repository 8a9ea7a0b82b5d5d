/*
 * Binds level items to horizontal cards whose width is computed once from the real screen width.
 * Each bound card shows the item's drawable. The current level gets a selected icon and the chosen
 * baby's avatar loaded with Glide. Both icons are registered as child click targets, so the
 * hosting listener receives the taps.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;

import java.util.List;

public class LevelAdapter extends BaseQuickAdapter<LevelItem, BaseViewHolder> {
    public List<LevelItem> mData;
    private boolean isMc;
    private final int mRealScreenWidth;
    private final int mItemWidth;

    public LevelAdapter(List<LevelItem> data, boolean isMc) {
        super(R.layout.item_level, data);
        mData = data;
        this.isMc = isMc;
        mRealScreenWidth = SystemUtils.getRealScreenWidth();
        float divisor = this.isMc ? 4.5f : 4f;
        // Five 10dp gaps are taken off and the rest is split by 4.5 for MC or 4 otherwise; e.g.
        // 1080px at 3x density gives (1080 - 150) / 4 = 232px, or 206px for MC.
        mItemWidth = (int) ((mRealScreenWidth - DensityUtil.dpToPx(10) * 5) / divisor);
    }


    @Override
    protected void convert(BaseViewHolder helper, LevelItem item) {
        // Margin and width are applied only when the item view already has layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) helper.getConvertView().getLayoutParams();
        if (params != null) {
            params.leftMargin = DensityUtil.dpToPx(10);
            params.width = mItemWidth;
        }

        ImageView icon = (ImageView)helper.getView(com.alvetro.sgqbniuwa.R.id.icon);
        icon.setImageResource(item.getDrawable());

        ImageView babyIcon = (ImageView)helper.getView(R.id.baby_icon);
        // The else branch resets visibility and selection, so a recycled view does not keep the
        // previous item's current-level state.
        if (item.isCurrent(helper.getLayoutPosition())) {
            babyIcon.setVisibility(View.VISIBLE);
            icon.setSelected(true);
            Glide.with(AppContext.getContext())
                .load(UserInfoManager.getInstance().getChosenBabyAvatar())
                .placeholder(R.drawable.default_baby)
                .into(babyIcon);
        }else {
            babyIcon.setVisibility(View.INVISIBLE);
            icon.setSelected(false);
        }
        //大家都可以设置touch事件
        helper.addOnClickListener(com.alvetro.sgqbniuwa.R.id.icon);
        helper.addOnClickListener(R.id.baby_icon);
    }
}
