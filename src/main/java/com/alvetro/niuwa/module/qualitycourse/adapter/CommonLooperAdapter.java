/*
 * Shows course categories as pager pages, each a grid filled from one inner list of the template's
 * course_cat data. instantiateItem builds a grid per page with its own GridAdapter and stores that
 * page's list on the grid's tag. The mGridAdapter and mCourseCatList fields are overwritten by
 * every page created, so they describe the most recently instantiated page. A click resolves the
 * category and opens the story-lesson or interact screen, passing it in a Bundle under
 * "course_cat".
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.module.qualitycourse.InteractActivity;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;

import java.util.ArrayList;

/**
 * 上 viewpager 带 简单图片数据的内容
 */
public class CommonLooperAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
    public final static String TAG = CommonLooperAdapter.class.getSimpleName();

    private Context mContext;
    private int     mCurrentPos;

    private GridAdapter mGridAdapter;
    private ArrayList<CourseEntranceTemplete.CourseCat> mCourseCatList;

    private CourseEntranceTemplete mCourseEntranceTemplete;

    public static final int ONE_PAGE_NUM = 8;
    public CommonLooperAdapter(Context context, CourseEntranceTemplete courseEntranceTemplete) {
        this.mContext = context;
        this.mCourseEntranceTemplete = courseEntranceTemplete;
    }

    /**
     * 初始化
     *
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.item_grid, null);
        GridView mGridView = (GridView) view.findViewById(R.id.gridView);
        mGridView.setOnItemClickListener(this);

        // The page position indexes the outer course_cat list directly, so page 2 shows
        // course_cat.get(2).
        mCourseCatList = mCourseEntranceTemplete.data.course_cat.get(position);
        mGridAdapter = new GridAdapter(mContext, mCourseCatList);
        // The tag lets onItemClick find this page's list after a later page has replaced
        // mCourseCatList and mGridAdapter.
        mGridView.setTag(mCourseCatList);
        mGridView.setAdapter(mGridAdapter);
        container.addView(view);
        return view;
    }

    /**
     * Only the grid created last is updated, and only with the first inner list of data. Nothing
     * happens before any page exists or when data is empty, and the pager's page count is left as
     * it was.
     */
    public void updateGridViewData(ArrayList<ArrayList<CourseEntranceTemplete.CourseCat>> data) {
        if (mGridAdapter != null && !CollectionUtils.isEmpty(data)) {
            mCourseCatList = data.get(0);
            mGridAdapter.updateData(mCourseCatList);
        }
    }


    @Override
    public int getCount() {
        // No pages without a template or when hasData reports none; otherwise one page per inner
        // list.
        if (mCourseEntranceTemplete == null || !mCourseEntranceTemplete.hasData()) {
            return 0;
        }
        return mCourseEntranceTemplete.data.course_cat.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the inflated view itself as the page key, so identity comparison
        // is enough.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }
        container.removeView((View) object);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // The position indexes the list of the clicked grid. Any exception, such as an out-of-range
            // position, is swallowed and the click is ignored.
            ArrayList<CourseEntranceTemplete.CourseCat> courseCatList = parent.getAdapter() == mGridAdapter
                    ? mCourseCatList : (ArrayList<CourseEntranceTemplete.CourseCat>) parent.getTag();
            CourseEntranceTemplete.CourseCat courseCat = courseCatList.get(position);

            // The story-lesson check comes first, so a category passing both checks opens the
            // story screen; one passing neither is ignored.
            if (courseCat.isStoryLesson()) {
                goToQualityStoryLessonActivity(courseCat);
            } else if (courseCat.isLesson()) {
                goToInteractActivity(courseCat);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Uses the same "course_cat" Serializable key as goToInteractActivity.
     */
    public void goToQualityStoryLessonActivity(CourseEntranceTemplete.CourseCat course) {
        Intent intent = new Intent(mContext, QualityStoryLessonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course_cat", course);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 进入章节列表页
     * @param course
     */
    private void goToInteractActivity(CourseEntranceTemplete.CourseCat course) {
        // Unlike the story-lesson launch, any exception from building the intent or starting the
        // activity is swallowed here.
        try {
            Intent intent = new Intent(mContext, InteractActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("course_cat", course);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void setCurrentPage(int currentPos) {
        this.mCurrentPos = currentPos;
    }
}
