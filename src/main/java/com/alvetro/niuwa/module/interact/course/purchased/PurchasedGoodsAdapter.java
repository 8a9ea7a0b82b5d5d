/*
 * Adapter that fills a two-column grid with course cards: a thumbnail, an English title, a Chinese
 * title and a badge shown for finished courses. The owner fills or extends its private course list
 * through updateDataSet and must then call notifyDataSetChanged itself, because updateDataSet does
 * not notify. getItem and getItemId return fixed values, so a click handler has to look the course
 * up by position in its own list.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PurchasedGoodsAdapter extends GridViewWithHeaderBaseAdapter {

    private Context mContext;

    /**
     * Starts empty and is replaced or appended to only through updateDataSet.
     */
    private ArrayList<RecommendCourseTemplete.Course> mDataSet = new ArrayList<>();

    public PurchasedGoodsAdapter(Context context) {
        super(context);
        mContext = context;
        // Two columns, so each grid row holds up to two courses.
        setNumColumns(2);
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0; otherwise this is the size of the list.
        return CollectionUtils.isEmpty(mDataSet) ? 0: mDataSet.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated only when no recycled view is passed in. A recycled view
        // reuses the holder stored in its tag, so the findViewById lookups run once per inflated
        // view.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_interact_course, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            viewHolder.engTxt = (TextView) convertView.findViewById(R.id.eng_txt);
            viewHolder.chineseTxt = (TextView) convertView.findViewById(R.id.chinese_txt);
            viewHolder.displayIcon = (ImageView) convertView.findViewById(R.id.display_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Runs for both new and recycled views, so the icon's layout is set again on every bind.
        relayoutItemView(viewHolder.icon);

        if(!CollectionUtils.isEmpty(mDataSet)) {
            RecommendCourseTemplete.Course course = mDataSet.get(position);
            ImageLoader.getInstance()
                    .displayImage(course.thmb, viewHolder.icon, ImageOptionsProvider.getInstance().getDisplayOptions());
            viewHolder.engTxt.setText(course.ttl);
            viewHolder.chineseTxt.setText(course.cttl);

            // A recycled view can still carry the badge of its previous course, so visibility is
            // set both ways on every bind.
            viewHolder.displayIcon.setVisibility(course.isDone()?View.VISIBLE:View.GONE);
        }

        return convertView;
    }

    /**
     * Picks a drawable: the play icon when isPlay is true, the lock icon when the course is locked
     * or unpaid, and otherwise the unknown-type icon.
     */
    private int getResourceByStatus(RecommendCourseTemplete.Course e){
        return (e.isPlay()) ?  R.drawable.course_type_play : ((e.isLock() || e.isUnPay()) ? R.drawable.course_type_lock :
                R.drawable.course_type_unknown);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        public ImageView icon;
        public TextView engTxt;
        public TextView chineseTxt;
        public ImageView displayIcon;
    }

    /**
     * With isClear true, the list is replaced by a new list that copies data; otherwise data is
     * appended. A null data argument throws in both branches.
     */
    public void updateDataSet(ArrayList<RecommendCourseTemplete.Course> data, boolean isClear) {
        if (isClear) {
            mDataSet = new ArrayList<RecommendCourseTemplete.Course>(data);
        } else {
            mDataSet.addAll(data);
        }
    }

    /**
     * The first view gets 10dp of left padding and 5dp of right padding; the second gets the
     * mirror, 5dp left and 10dp right. Each view is padded only if it is non-null.
     */
    @Override
    protected void setPaddingAndMargin(View v, View viewEx, int culumn) {
        super.setPaddingAndMargin(v, viewEx, culumn);
        if (v != null) {
            v.setPadding(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(5), 0);
        }
        if (viewEx != null) {
            viewEx.setPadding(DensityUtil.dip2px(5), 0, DensityUtil.dip2px(10), 0);
        }
    }
}
