/*
 * Feeds a ViewPager one SubCourseFragment per sub-course entry, all sharing one course id, one
 * CourseData and one share-dialog listener. updateData swaps in new data, getItem binds a reused
 * or new fragment to its position, and getItemPosition refreshes fragments the pager already holds
 * instead of replacing them.
 */
package com.alvetro.niuwa.module.course.main.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.course.main.fragment.SubCourseFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareDialogListener;

import java.util.ArrayList;

public class CoursePagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = CoursePagerAdapter.class.getSimpleName();

    /**
     * After updateData this holds the caller's list itself, not a copy; getCount and both binding
     * methods index into it.
     */
    private ArrayList<UnitDataTemplate.SubData> mData = new ArrayList<>();
    private UnitDataTemplate.CourseData mCourseData;
    private Context mContext;

    private FragmentManager mFm;
    private String courseId;
    private ShareDialogListener mShareDialogListener;

    public CoursePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.mFm = fm;
        this.mContext = context;
    }

    /**
     * Does not notify the pager; a caller has to call notifyDataSetChanged so that getCount and
     * getItemPosition see the new entries.
     */
    public void updateData(String id, ArrayList<UnitDataTemplate.SubData> data, UnitDataTemplate.CourseData courseData) {
        mData.clear();
        this.courseId = id;
        mData = data;
        mCourseData = courseData;
    }

    @Override
    public SubCourseFragment getItem(int position) {
        // Reuses a fragment already registered for this pager and position before creating one.
        // The position stored here is what getItemPosition later reads back.
        SubCourseFragment subCoursefragment = SubCourseFragment.findOrCreateFragment(mFm, R.id.course_pager, position);
        subCoursefragment.setSub(courseId, mData.get(position), mCourseData);
        subCoursefragment.setShareDialogListener(mShareDialogListener);
        subCoursefragment.setPosition(position);
        return subCoursefragment;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof SubCourseFragment) {
            SubCourseFragment fragment = (SubCourseFragment) object;
            int position = fragment.getPosition();
            // Positions past the end of a shrunk list are skipped, so such a fragment keeps its
            // old data. The base method returns POSITION_UNCHANGED, so the fragment is kept and
            // only refreshed.
            if (mData != null && position < mData.size()) {
                fragment.setSub(courseId, mData.get(position), mCourseData);
            }
        }
        return super.getItemPosition(object);
    }

    public void setShareDialogListener(ShareDialogListener shareDialogListener) {
        mShareDialogListener = shareDialogListener;
    }
}
