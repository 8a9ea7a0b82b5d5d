/*
 * Fills a two-column grid, built on GridViewWithHeaderBaseAdapter, with course cells. Each cell
 * shows the thumbnail, the English title ttl, the Chinese title cttl, and a marker icon shown only
 * for finished courses. updateDataSet either replaces the list on refresh or appends a further
 * batch, and getItemCount and getItemView read that same list. setPaddingAndMargin sets the column
 * spacing by padding the left and right view of each row.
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
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 互动的课程列表
 */
public class InteracCourseAdapter extends GridViewWithHeaderBaseAdapter {

    private Context mContext;

    //内容数据源
    private ArrayList<CourseDetailTemplete.Course> mDataSet;

    public InteracCourseAdapter(Context context) {
        super(context);
        this.mDataSet = new ArrayList<>();
        this.mContext = context;

        // Two columns per row, matching the left and right views that setPaddingAndMargin
        // receives.
        setNumColumns(2);
    }


    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(mDataSet) ? 0 : mDataSet.size();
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
        final InteracCourseViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_interact_course, null);
            holder = new InteracCourseViewHolder();
            holder.icon = (ImageView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            holder.engTxt = (TextView) convertView.findViewById(R.id.eng_txt);
            holder.chineseTxt = (TextView) convertView.findViewById(R.id.chinese_txt);
            holder.displayIcon = (ImageView) convertView.findViewById(R.id.display_icon);
            convertView.setTag(holder);
        } else {
            holder = (InteracCourseViewHolder) convertView.getTag();
        }

        // The icon is laid out again before the empty-list check, so even a cell returned without
        // data gets it.
        relayoutItemView(holder.icon);
        if (CollectionUtils.isEmpty(mDataSet)) return convertView;
        CourseDetailTemplete.Course course = mDataSet.get(position);
        //进行数据填充
        //1.image
        ImageLoader.getInstance().displayImage(course.thmb, holder.icon, ImageOptionsProvider.getInstance().getDisplayOptions());
        //2.text
        String ttl = course.ttl;

        // A title ending in "!" gets one trailing space, so "Hello!" is shown as "Hello! "; empty
        // or null titles skip the check and never reach substring.
        if (!TextUtils.isEmpty(ttl) && ttl.substring(ttl.length() - 1, ttl.length()).equals("!")) {
            ttl += " ";
        }
        holder.engTxt.setText(ttl);
        holder.chineseTxt.setText(course.cttl);
        //3.type

        boolean isDone = course.isDone();

        // GONE rather than INVISIBLE, so the marker takes no room on unfinished courses.
        holder.displayIcon.setVisibility(isDone ? View.VISIBLE : View.GONE);

        return convertView;
    }


    //根据course status 来显示相应的图标
    private int getResourceByStatus(CourseDetailTemplete.Course curCourse) {
        if (curCourse.isPlay()) {
            return R.drawable.course_type_play;
        } else if (curCourse.isLock()) {
            return R.drawable.course_type_lock;
        } else if (curCourse.isRmb()) {
            return R.drawable.course_type_buy;
        } else {
            return R.drawable.course_type_unknown;
        }
    }

    /**
     * On refresh the incoming courses are copied into a new list, so the caller may go on using
     * its own list; otherwise they are appended to the current one. The method only changes the
     * data and does not itself notify the grid.
     */
    public void updateDataSet(ArrayList<CourseDetailTemplete.Course> courses, boolean isFromRefresh) {
        if (isFromRefresh) {
            mDataSet = new ArrayList<>(courses);
        } else {
            mDataSet.addAll(courses);
        }
    }

    @Override
    protected void setPaddingAndMargin(View leftView, View rightView, int culumn) {
        // Padding set by the superclass call is then replaced: the left cell gets 10dp outside and
        // 5dp inside, and the right cell 5dp inside and 10dp outside. The two 5dp insides add up
        // to a 10dp gap between columns, equal to each outer edge.
        super.setPaddingAndMargin(leftView, rightView, culumn);

        if (leftView != null) {
            leftView.setPadding(DensityUtil.dip2px(10f), 0, DensityUtil.dip2px(5f), 0);
        }
        if (rightView != null) {
            rightView.setPadding(DensityUtil.dip2px(5f), 0, DensityUtil.dip2px(10f), 0);
        }


    }

    static class InteracCourseViewHolder {
        //描述txt
        public TextView  engTxt;
        //中文描述
        public TextView  chineseTxt;
        //内容icon
        public ImageView icon;
        //内容的类型icon
        public ImageView displayIcon;
    }

}
