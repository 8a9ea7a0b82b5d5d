/*
 * Shows lesson bundles in a grid of two columns, overriding the item, layout and padding hooks of
 * GridViewWithHeaderBaseAdapter. Each cell shows a thumbnail, an English and a Chinese title, and
 * either the original price or a purchased label. The icon height is fixed at three quarters of a
 * column width that is derived from the screen width. updateData replaces the list and notifies
 * observers, so the grid redraws from the new data.
 */
package com.alvetro.niuwa.module.interact.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.logic.display.DisplayOptionsManager;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InteractLessonBundleAdapter extends GridViewWithHeaderBaseAdapter {

    private List<InteractLessonBundleTemplete.Detail> mData;
    /**
     * Screen width minus 50 dp, split over two columns; on a 1080 px screen where 50 dp is 150 px
     * this is (1080 - 150) / 2 = 465.
     */
    public int mItemWidth = (SystemUtils.getScreenWidth() - DensityUtil.dipToPx(50.0F)) / 2;
    /**
     * RATIO is a compile-time constant, so it already holds 0.75 here; 465 * 0.75 = 348.75, which
     * truncates to 348.
     */
    public int mItemHeight = (int) (mItemWidth * RATIO);
    public static final float RATIO = (float)225 / (float)300;
    /**
     * One instance is created lazily and set on every icon, so all icons share the same width and
     * height values.
     */
    public LinearLayout.LayoutParams params;


    public InteractLessonBundleAdapter(Context context) {
        super(context);
        // Two columns, matching the halving in mItemWidth.
        setNumColumns(2);

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero cells.
        return !CollectionUtils.isEmpty(mData) ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        InteractLessonBundleAdapter.ItemViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the item's root layout parameters are not applied
            // here.
            convertView = View.inflate(mContext, R.layout.item_interact_lesson_bundle_course, null);
            holder = new InteractLessonBundleAdapter.ItemViewHolder();
            holder.icon = (ImageView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            holder.engText = (TextView) convertView.findViewById(R.id.eng_txt);
            holder.chineseText = (TextView) convertView.findViewById(R.id.chinese_txt);
            holder.price = (TextView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (InteractLessonBundleAdapter.ItemViewHolder) convertView.getTag();
        }
        // Only the icon is resized, not the whole cell, so each image gets the fixed height
        // whatever its source size.
        relayoutItemView(holder.icon);

        // Binding is skipped when there is no data, which leaves whatever a recycled cell showed
        // before.
        if (!CollectionUtils.isEmpty(mData)){
            InteractLessonBundleTemplete.Detail data = mData.get(position);

            ImageLoader.getInstance().displayImage(
                    data.thmb,
                    holder.icon,
                    DisplayOptionsManager.getInstance().getCourseOptions()
            );

            holder.engText.setText(data.ttl);
            holder.chineseText.setText(data.cttl);

            // Paid bundles show a fixed label instead of the oriprice field.
            if (!data.paid) {
                // 未购买
                holder.price.setText(data.oriprice);
            } else {
                // 已购买
                holder.price.setText("已购买");
            }
        }


        return convertView;
    }

    @Override
    public void relayoutItemView(View convertView) {
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width and height are set again on each call because the instance is shared and created
        // only once.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = mItemHeight;
        convertView.setLayoutParams(params);
    }

    public void updateData(List<InteractLessonBundleTemplete.Detail> data) {

        // The caller's list is stored as it is, not copied, and a null list is allowed, since
        // getItemCount reports zero for it.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    protected void setPaddingAndMargin(View leftView, View rightView, int culumn) {
        super.setPaddingAndMargin(leftView, rightView, culumn);
        // Each side is padded only when that column's view exists. The outer edges get 10 dp and
        // the inner sides 5 dp each, so the gap between the columns is also 10 dp.
        if (leftView != null) {
            leftView.setPadding(DensityUtil.dipToPx(10.0F), 0, DensityUtil.dipToPx(5.0F), 0);
        }
        if (rightView != null) {
            rightView.setPadding(DensityUtil.dipToPx(5.0F), 0, DensityUtil.dipToPx(10.0F), 0);
        }
    }

    /**
     * Caches a cell's four child views, stored as the cell's tag.
     */
    static class ItemViewHolder {
        public ImageView icon;
        public TextView engText;
        public TextView chineseText;
        public TextView price;
    }

}
