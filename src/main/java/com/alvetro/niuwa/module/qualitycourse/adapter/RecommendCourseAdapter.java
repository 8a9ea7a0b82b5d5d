/*
 * Fills a two-column grid of recommended courses from a RecommendCourseTemplete given to
 * updateData, by overriding GridViewWithHeaderBaseAdapter's hooks for item count, cell view and
 * cell padding. The count stays zero until a template with data is set. getItemView binds the
 * thumbnail, badge icon, status drawable and two text lines. setPaddingAndMargin gives left and
 * right cells mirrored horizontal padding.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommendCourseAdapter extends GridViewWithHeaderBaseAdapter {
    private RecommendCourseTemplete mRecommendCourseTemplete;

    public RecommendCourseAdapter(Context context) {
        super(context);
        // Two columns, matching the left and right cell padding set in setPaddingAndMargin.
        setNumColumns(2);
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
    public int getItemCount() {
        // The count is zero both when no template is set and when the template's hasData is false.
        return mRecommendCourseTemplete == null || !mRecommendCourseTemplete.hasData() ? 0 : mRecommendCourseTemplete.data.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        CourseHolder viewHolder;
        // The holder is built only when a cell is inflated; a recycled cell reuses it through the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_comment_course, null);
            viewHolder = new CourseHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            viewHolder.engText = (TextView) convertView.findViewById(R.id.eng_txt);
            viewHolder.chineseText = (TextView) convertView.findViewById(R.id.chinese_txt);
            viewHolder.displayIcon = (ImageView) convertView.findViewById(R.id.display_icon);
            viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.course_category_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseHolder) convertView.getTag();
        }
        // This runs on every bind, before the data check, so the icon is laid out again even when
        // no course is bound.
        relayoutItemView(viewHolder.icon);
        if (mRecommendCourseTemplete == null || !mRecommendCourseTemplete.hasData()) {
            return convertView;
        }

        RecommendCourseTemplete.Course course = mRecommendCourseTemplete.data.get(position);

        // An empty URL skips the request and leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(course.thmb)) {
            ImageLoader.getInstance().displayImage(course.thmb, viewHolder.icon,
                    ImageOptionsProvider.getInstance().getImageOptions());
        }

        if (!TextUtils.isEmpty(course.bicon)) {
            ImageLoader.getInstance().displayImage(course.bicon, viewHolder.categoryIcon,
                    ImageOptionsProvider.getInstance().getImageOptions());
        }
        viewHolder.displayIcon.setImageResource(getResourceByStatus(course));
        viewHolder.chineseText.setText(course.cttl);
        String text = course.ttl;
        // Same trailing-space rule as the category rows: "Go!" becomes "Go! ".
        if (!TextUtils.isEmpty(text) && text.substring(text.length() - 1, text.length()).equals("!")) {
            text = text + " ";
        }
        viewHolder.engText.setText(text);
        return convertView;
    }

    @Override
    protected void setPaddingAndMargin(View leftView, View rightView, int culumn) {
        // The base padding is applied first and then replaced, including top and bottom, which are
        // set to zero. The left cell gets 10dp outside and 5dp inside; the right cell gets 5dp
        // inside and 10dp outside. Together that leaves 10dp between the columns and 10dp at each
        // edge.
        super.setPaddingAndMargin(leftView, rightView, culumn);
        if (leftView != null) {
            leftView.setPadding(DensityUtil.dipToPx(10.0F), 0, DensityUtil.dipToPx(5.0F), 0);
        }
        if (rightView != null) {
            rightView.setPadding(DensityUtil.dipToPx(5.0F), 0, DensityUtil.dipToPx(10.0F), 0);
        }
    }

    private int getResourceByStatus(RecommendCourseTemplete.Course course) {
        // Priority order is play, then lock, then rmb, then unknown.
        return course.isPlay() ? R.drawable.course_type_play : (course.isLock() ? R.drawable.course_type_lock :
                (course.isRmb() ? R.drawable.course_type_buy : R.drawable.course_type_unknown));
    }

    static class CourseHolder {
        public ImageView icon;
        public TextView engText;
        public TextView chineseText;
        public ImageView displayIcon;
        public ImageView categoryIcon;
    }

    public void updateData(RecommendCourseTemplete recommendCourseTemplete) {
        // The template is kept by reference, not copied.
        this.mRecommendCourseTemplete = recommendCourseTemplete;
        notifyDataSetChanged();
    }
}
