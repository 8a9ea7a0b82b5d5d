/*
 * Shows recommended course categories as list rows, each with a heading, a "more" action and a row
 * of course cells taken from the children of the row's course container. updateData copies new
 * categories into the adapter's own list and refreshes it. getView then builds or reuses a row
 * holder, fills the cells through showCourses and wires the clicks. A tap on a course cell hands
 * the course to the listener set by setOnCatCourseItemListener. A tap on "more" turns the row's
 * bean into a CourseCat and opens one of two activities, depending on its kind. All click handlers
 * share one ClickManager, so rapid repeat taps are dropped.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;
import com.alvetro.niuwa.module.qualitycourse.InteractActivity;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecommendCategoryAdapter extends BaseAdapter {
    private static final String TAG = RecommendCategoryAdapter.class.getSimpleName();
    /**
     * The adapter owns this list: updateData copies into it instead of keeping the caller's list,
     * so later edits to the caller's list only show up after another updateData.
     */
    private List<CourseRecommendTemplate.MiddleBean> mMiddleBeanList = new ArrayList<>();
    private Context mContext;
    private OnCatCourseItemListener mOnCatCourseItemListener;
    /**
     * Every listener this adapter creates shares this instance, so a fast second tap is ignored
     * even on a different row or cell.
     */
    private ClickManager mClickManager = new ClickManager();

    public RecommendCategoryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mMiddleBeanList == null ? 0 : mMiddleBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay tied to a category after updateData
        // reorders the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder viewHolder;
        // Cell holders are built only when a row is inflated; a recycled row keeps its cells and
        // their holders.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_category, null);
            viewHolder = new CategoryHolder();
            viewHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
            viewHolder.actionMore = (TextView) convertView.findViewById(R.id.action_more);
            LinearLayout coursesContainer = (LinearLayout) convertView.findViewById(R.id.course_container);
            // Each child of the container becomes one course cell, so the number of children fixes
            // how many courses a row can show.
            viewHolder.courseViews = getCourseViewList(coursesContainer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryHolder) convertView.getTag();
        }
        final CourseRecommendTemplate.MiddleBean middleBean = mMiddleBeanList.get(position);
        List<CourseRecommendTemplate.MiddleBean.CoursesBean> courses = middleBean.getCourses();
        // A null course list hides all of the row's cells.
        showCourses(courses, viewHolder.courseViews);
        viewHolder.categoryName.setText(middleBean.getTtl());
        // The listener is replaced on every bind, so a recycled row opens the category it
        // currently shows, not the one it was built for.
        viewHolder.actionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickManager.isFastDoubleClick())
                    return;
                goCatActivity(position);
            }
        });
        return convertView;
    }

    private void showCourses(List<CourseRecommendTemplate.MiddleBean.CoursesBean> coursesBeanList, List<ViewGroup> courseViews) {
        // Every cell is reset first, so a recycled row never keeps courses from its previous
        // category; INVISIBLE rather than GONE keeps the cells' space in the layout.
        for (ViewGroup courseView : courseViews) {
            courseView.setVisibility(View.INVISIBLE);
        }
        if (coursesBeanList == null) return;
        // Shows only as many courses as there are cells. With 5 courses and 3 cells, 3 are shown.
        // With 2 courses and 3 cells, the third cell is hidden.
        final int size = Math.min(coursesBeanList.size(), courseViews.size());
        for (int i = 0; i < size; i++) {
            final CourseRecommendTemplate.MiddleBean.CoursesBean course = coursesBeanList.get(i);
            ViewGroup viewGroup = courseViews.get(i);
            viewGroup.setVisibility(View.VISIBLE);
            // The listener is rebound each time, capturing this cell's current course.
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickManager.isFastDoubleClick())
                        return;
                    if (mOnCatCourseItemListener != null) {
                        mOnCatCourseItemListener.onCourseItemClick(course);
                    }
                }
            });
            // This is the cell's tag, set to a CourseItemHolder in getCourseViewList; it is
            // separate from the icon's tag, which loadImage uses for the URL.
            CourseItemHolder viewHolder = (CourseItemHolder) viewGroup.getTag();
            loadImage(viewHolder.icon, course.getThmb());
            viewHolder.chineseText.setText(course.getCttl());
            String text = course.getTtl();
            // A text ending in "!" gets a trailing space, so "Great!" becomes "Great! "; empty or
            // null text is left unchanged.
            if (!TextUtils.isEmpty(text) && text.substring(text.length() - 1, text.length()).equals("!")) {
                text = text + " ";
            }
            viewHolder.engText.setText(text);
            viewHolder.displayIcon.setVisibility(course.isDone() ? View.VISIBLE : View.GONE);
            viewHolder.newNotice.setVisibility(course.isnew() ? View.VISIBLE : View.GONE);
            viewHolder.doneText.setText(String.valueOf(course.getDone()));
        }
    }

    /**
     * Checks run in priority order: play, then lock, then rmb, then unknown. A course that is both
     * locked and rmb gets the lock drawable.
     */
    private int getResourceByStatus(CourseRecommendTemplate.MiddleBean.CoursesBean course) {
        return course.isPlay() ? R.drawable.course_type_play : (course.isLock() ? R.drawable.course_type_lock : (course.isRmb() ? R.drawable.course_type_buy : R.drawable.course_type_unknown));
    }

    private List<ViewGroup> getCourseViewList(ViewGroup viewGroup) {
        List<ViewGroup> viewGroups = new ArrayList<>();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child of the container is cast to ViewGroup, so the layout must hold only
            // ViewGroup children here.
            ViewGroup convertView = (ViewGroup) viewGroup.getChildAt(i);
            CourseItemHolder viewHolder = new CourseItemHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(com.alvetro.sgqbniuwa.R.id.icon);
            viewHolder.engText = (TextView) convertView.findViewById(R.id.eng_txt);
            viewHolder.chineseText = (TextView) convertView.findViewById(R.id.chinese_txt);
            viewHolder.displayIcon = (ImageView) convertView.findViewById(R.id.display_icon);
            viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.course_category_icon);
            viewHolder.newNotice = convertView.findViewById(R.id.course_new_notice);
            viewHolder.doneText = (TextView) convertView.findViewById(R.id.done);
            convertView.setTag(viewHolder);
            viewGroups.add(convertView);
        }
        return viewGroups;
    }

    private void loadImage(ImageView imageView, String url) {
        // The icon's tag holds the last URL requested, so binding the same URL again, as when
        // scrolling, does not restart the load.
        if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
            ImageLoader.getInstance().displayImage(url, imageView,
                    ImageOptionsProvider.getInstance().getImageOptions());
            imageView.setTag(url);
        }
    }

    private void goCatActivity(int position) {
        // Exceptions from reading the row or launching an activity are caught and ignored, so the
        // tap then does nothing.
        try {
            CourseRecommendTemplate.MiddleBean middleBean = mMiddleBeanList.get(position);
            CourseEntranceTemplete.CourseCat courseCat = new CourseEntranceTemplete.CourseCat();
            courseCat.ttl = middleBean.getTtl();
            courseCat.cat = middleBean.getCat();
            courseCat.target = middleBean.getTarget();
            // Story lessons are checked first; a category that is neither kind opens nothing.
            if (courseCat.isStoryLesson()) {
                goToQualityStoryLessonActivity(courseCat);
            } else if (courseCat.isLesson()) {
                goToInteractActivity(courseCat);
            }
        } catch (Exception e) {
        }
    }

    public void goToQualityStoryLessonActivity(CourseEntranceTemplete.CourseCat courseCat) {
        Intent intent = new Intent(mContext, QualityStoryLessonActivity.class);
        Bundle bundle = new Bundle();
        // The receiving activity reads the CourseCat back as a Serializable under the "course_cat"
        // key.
        bundle.putSerializable("course_cat", courseCat);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void goToInteractActivity(CourseEntranceTemplete.CourseCat courseCat) {
        try {
            Intent intent = new Intent(mContext, InteractActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("course_cat", courseCat);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The old contents are cleared before copying, so the list holds exactly the given categories.
     */
    public void updateData(List<CourseRecommendTemplate.MiddleBean> middleBeanList) {
        mMiddleBeanList.clear();
        mMiddleBeanList.addAll(middleBeanList);
        notifyDataSetChanged();
    }

    static class CourseItemHolder {
        public ImageView icon;
        public TextView engText;
        public TextView chineseText;
        public ImageView displayIcon;
        public ImageView categoryIcon;
        public View newNotice;
        public TextView doneText;
    }

    static class CategoryHolder {
        public TextView categoryName;
        public TextView actionMore;
        public List<ViewGroup> courseViews;
    }

    /**
     * The host implements this to handle course-cell taps; if no listener is set, those taps are
     * ignored.
     */
    public interface OnCatCourseItemListener {
        void onCourseItemClick(CourseRecommendTemplate.MiddleBean.CoursesBean course);
    }

    public void setOnCatCourseItemListener(OnCatCourseItemListener onCatCourseItemListener) {
        this.mOnCatCourseItemListener = onCatCourseItemListener;
    }
}
