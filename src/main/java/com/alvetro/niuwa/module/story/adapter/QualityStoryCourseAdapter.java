/*
 * Feeds a two-column grid with a header from a list of story lessons. The list is replaced or
 * extended through updateDataSet. Each cell is built in getItemView, which reuses an inflated view
 * through a cached holder and then fills in the cover image, the two title lines and a done marker
 * from the lesson at that position.
 */
package com.alvetro.niuwa.module.story.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The Adapter of WithHeader GridView
 */
public class QualityStoryCourseAdapter extends GridViewWithHeaderBaseAdapter {

    private ArrayList<QualityStoryLessonTemplete.QualityStoryLesson>    mDataSet = new ArrayList<>();

    private Context mContext;

    public QualityStoryCourseAdapter(Context context) {
        super(context);
        mContext = context;
        // Fixed at two columns, which is what the left and right padding in setPaddingAndMargin
        // assumes.
        setNumColumns(2);
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isEmpty(mDataSet))
            return 0;

        return mDataSet.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        QualityStoryCourseItemHolder viewHolder = null;
        // Only a new cell is inflated and has its child views looked up; a recycled cell carries
        // its holder in its tag, set just below, so the lookups are not repeated on scroll.
        if (convertView == null) {
            convertView   = View.inflate(mContext, R.layout.item_interact_course, null);
            viewHolder = new QualityStoryCourseItemHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            viewHolder.engText = (TextView) convertView.findViewById(R.id.eng_txt);
            viewHolder.chineseText = (TextView) convertView.findViewById(R.id.chinese_txt);
            viewHolder.displayIcon = (ImageView) convertView.findViewById(R.id.display_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QualityStoryCourseItemHolder) convertView.getTag();
        }

        relayoutItemView(viewHolder.icon);

        // With no data the cell is returned without binding, so a recycled cell keeps whatever it
        // showed before.
        if (!CollectionUtils.isEmpty(mDataSet)) {
            final QualityStoryLessonTemplete.QualityStoryLesson storyLesson = mDataSet.get(position);

            // update image
            ImageLoader.getInstance().displayImage(addSuffixByStatus(storyLesson), viewHolder.icon, ImageOptionsProvider.getInstance().getCourseCoverOptions());

            // update title
            viewHolder.engText.setText(storyLesson.ttl);
            viewHolder.chineseText.setText(storyLesson.cttl);
            // GONE rather than INVISIBLE, and set on every bind, so a recycled cell never keeps a
            // stale marker.
            viewHolder.displayIcon.setVisibility(storyLesson.isDone() ? View.VISIBLE : View.GONE);
        }


        return convertView;

    }

    /**
     * Appends a fixed suffix to the lesson picture whatever its status, so a pic of "covers/a1"
     * becomes "covers/a1_entry.png"; a null pic gives "null_entry.png" through string
     * concatenation.
     */
    private String addSuffixByStatus(QualityStoryLessonTemplete.QualityStoryLesson lesson) {
        String picUrl = lesson.pic;
        return picUrl + "_entry.png";
    }

    /**
     * 根据课程状态获取前景图
     */
    private int getResourceByStatus (QualityStoryLessonTemplete.QualityStoryLesson storyLesson) {
        // Checks done, then locked, then unpaid, in that order, so a lesson that is both done and
        // locked gets the play drawable; anything else falls back to the unknown drawable.
        return  storyLesson.isDone() ? R.drawable.course_type_play :
                (storyLesson.isLocked() ? R.drawable.course_type_lock :
                        (storyLesson.isUnPay() ? R.drawable.course_type_buy :  R.drawable.course_type_unknown));
    }



    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * On refresh the adapter takes the template's lesson list itself as its data set, so later
     * appends go into that same list; otherwise new lessons follow the existing ones. Nothing here
     * asks the grid to redraw.
     */
    public void updateDataSet(QualityStoryLessonTemplete qualityStoryLessonTemplete, boolean isRefresh) {
        if (isRefresh) {
            mDataSet = qualityStoryLessonTemplete.data.lessons;
        } else {
            mDataSet.addAll(qualityStoryLessonTemplete.data.lessons);
        }
    }

    @Override
    protected void setPaddingAndMargin(View leftView, View rightView, int culumn) {
        // Base padding is applied first and then overridden: each cell gets 10dp on its outer edge
        // and 5dp on its inner edge, so the gap between the columns, 5dp plus 5dp, matches the
        // 10dp outer margins.
        super.setPaddingAndMargin(leftView, rightView, culumn);

        if (null != leftView) {
            leftView.setPadding(DensityUtil.dip2px(10.0F), 0, DensityUtil.dip2px(5.0F), 0);
        }

        if (null != rightView) {
            rightView.setPadding(DensityUtil.dip2px(5.0F), 0, DensityUtil.dip2px(10.0F), 0);
        }
    }

    /**
     * Cached child views of one cell, kept in the cell's tag by getItemView.
     */
    static class QualityStoryCourseItemHolder {
        public ImageView icon;
        public TextView engText;
        public TextView chineseText;
        public ImageView displayIcon;
    }

}
