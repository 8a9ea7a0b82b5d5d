/*
 * Shows one course's sub-courses as pages in a ViewPager, with a hint line and a share-to-unlock
 * button. Course data arrives from outside through setCourseData or updateData. When the view is
 * not built yet, the shouldNotify flag defers the refresh to onCreateView, and the course object
 * is saved in the state bundle so that a recreated view can rebuild the pager. notifyData can post
 * a message to CustomHandler to start the page after the last index, and it schedules a delayed
 * move to the sub-course marked "current". A purchase broadcast receiver lives from onCreate to
 * onDestroy; each success refreshes the parent UnitFragment and resumes the download on the
 * selected page.
 */
package com.alvetro.niuwa.module.unit.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.course.main.adapter.CoursePagerAdapter;
import com.alvetro.niuwa.module.course.main.fragment.SubCourseFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareDialogListener;
import com.alvetro.niuwa.module.interact.course.CheckPermissionListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;

import java.lang.ref.WeakReference;

public class CourseFragment extends Fragment implements View.OnClickListener, CompletePurchasedReceiver.PurchaseCallback {

    private static final String TAG = UnitFragment.class.getSimpleName();

    /**
     * Message code that CustomHandler turns into a handleSubCourseStart call.
     */
    private static final int MSG_HANDLE_SUBCOURSE_START = 0x3000;

    /**
     * findOrCreateFragment looks up an existing instance under this tag.
     */
    public static final String FRAGMENT_TAG = CourseFragment.class.getCanonicalName();

    /**
     * Bundle key that onSaveInstanceState writes the course under and onCreateView reads it back
     * from.
     */
    public static final String KEY_COURSE_OBJ = "COURSE_OBJ";

    private View mRootView;

    private Button mBtnShareUnlock;

    private UnitDataTemplate.CourseData mCourseData;

    private ViewPager mClassVp;
    private TextView mHint;
    private CoursePagerAdapter mCoursePagerAdapter;

    /**
     * Index supplied by setCourseData; notifyData and handleSubCourseStart both act on the page
     * one after it.
     */
    private int lastSubCourseIndex;

    private RelativeLayout mRootContainer;
    private boolean courseFinished;
    /**
     * True when data is waiting for a view; onCreateView runs notifyData once and clears it.
     */
    private boolean shouldNotify;
    private int position;
    private ShareDialogListener mShareDialogListener;

    private int mDownX;
    /**
     * Tracks the page the user has selected; it is read by getLastSubCourseIndex and by the
     * purchase callback.
     */
    private int mCurrentIndex;
    private boolean mJumpIntoSubCourseContent;

    private CompletePurchasedReceiver mCompletedPurchasedReceiver;

    /**
     * Course data from before the latest request, which isStatusChanged compares against
     * mCourseData.
     */
    private UnitDataTemplate.CourseData mLastCourseData;
    private boolean mIsClickDay;

    // 自定义hanlder 防止内存泄露
    private CustomHandler mCustomHandler;

    /**
     * Returns the instance already under FRAGMENT_TAG, or else a new one that the caller still has
     * to add.
     */
    public static CourseFragment findOrCreateFragment(FragmentManager fm) {
        CourseFragment fragment = (CourseFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new CourseFragment();
        }
        return fragment;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any data arrives, because notifyData only posts start messages when the
        // handler is non-null.
        mCustomHandler = new CustomHandler(this);
        registerCompletedPurchasedReceiver();
    }

    /**
     * Set in onAttach and cleared in onDetach; handleSubCourseStart passes it on, so it is null
     * after detach.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the course object is restored from the bundle; the index and flags used by
        // notifyData keep their current field values.
        if (savedInstanceState != null) {
            mCourseData = savedInstanceState.getParcelable(KEY_COURSE_OBJ);
            if (mCourseData != null) {
                shouldNotify = true;
            }
        }

        mRootView = inflater.inflate(R.layout.unit_course_layout, null);

        mHint = (TextView) mRootView.findViewById(R.id.hint);
        mBtnShareUnlock = (Button) mRootView.findViewById(R.id.share_btn_unlock);
        mBtnShareUnlock.setVisibility(View.GONE);
        mBtnShareUnlock.setOnClickListener(this);

        mRootContainer = (RelativeLayout) mRootView.findViewById(R.id.banner_content_container);
        mClassVp = (ViewPager) mRootView.findViewById(R.id.course_pager);
        // Built with the child fragment manager, so each sub-course page is a fragment nested in
        // this one.
        mCoursePagerAdapter = new CoursePagerAdapter(getActivity(), getChildFragmentManager());
        mCoursePagerAdapter.setShareDialogListener(mShareDialogListener);
        mClassVp.setAdapter(mCoursePagerAdapter);
        mClassVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected page is tracked; scroll events are ignored.
                mCurrentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The share button appears only inside MainActivity, and only for a shareable course.
        if (getActivity() instanceof MainActivity) {
            isShowFindCourseButton();
        }
        if (shouldNotify) {
            notifyData(lastSubCourseIndex, mJumpIntoSubCourseContent);
            shouldNotify = false;
        }
        return mRootView;
    }

    private void isShowFindCourseButton() {
        if (mCourseData.isShareable()) {
            mBtnShareUnlock.setVisibility(View.VISIBLE);
        } else if (mCourseData.isUnAvailable()) {
        }
    }

    /**
     * Refreshes the hint and the pager, then jumps straight to lastIndex. For example, with
     * lastIndex 2, five pages, a jump requested and mIsClickDay false, page 3 is started. A
     * "watch" page starts after 200 ms; any other type starts at once. If the course is not
     * finished and sub 3 is the first "current" one, the pager moves there after 800 ms without
     * animation, provided isStatusChanged(2) is true.
     */
    public void notifyData(int lastIndex, boolean isJumpIntoCourseFragment) {
        if (mCourseData != null) {
            if (mCourseData.isShareable()) {
                mHint.setText(getString(R.string.share_unit_unlock_hint));
            } else {
                mHint.setText(mCourseData.hint);
            }
            mCoursePagerAdapter.updateData(mCourseData._id, mCourseData.subs, mCourseData);
            mCoursePagerAdapter.notifyDataSetChanged();
            mClassVp.setCurrentItem(lastIndex, false);
            boolean smoothScroll = true;
            // The lastIndex + 1 < count check makes sure a next page exists before it is fetched.
            if (isJumpIntoCourseFragment && ((lastIndex + 1) < mCoursePagerAdapter.getCount()) && !mIsClickDay &&
                    mCustomHandler != null) {
                SubCourseFragment subCourseFragment = mCoursePagerAdapter.getItem(lastSubCourseIndex
                        + 1);
                if (subCourseFragment.sub.typ.equals("watch")) {
                    mCustomHandler.sendEmptyMessageDelayed(MSG_HANDLE_SUBCOURSE_START, 200);
                } else {
                    mCustomHandler.sendEmptyMessage(MSG_HANDLE_SUBCOURSE_START);
                }
                // While a sub-course is being started, the later move to the current page jumps
                // instead of animating.
                smoothScroll = false;
            }
            if (!courseFinished) {
                int size = mCourseData.subs.size();
                for (int i = 0; i < size; i++) {
                    UnitDataTemplate.SubData sub = mCourseData.subs.get(i);
                    // Only the first sub with status "current" counts; the loop stops there
                    // whether or not it moves.
                    if (sub != null && sub.status.equalsIgnoreCase("current")) {
                        if (isStatusChanged(lastIndex)) {
                            moveToPos(i, 800, smoothScroll);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs from the handler, so the data may have changed since the message was posted; the page
     * is started only if its status is still "current".
     */
    public void handleSubCourseStart() {
        SubCourseFragment subCourseFragment = mCoursePagerAdapter.getItem(lastSubCourseIndex + 1);
        if (subCourseFragment != null && subCourseFragment.sub.status.equals("current")) {
            subCourseFragment.handleSubCourseStart(mActivity);
        }
    }

    /**
     * Returns false only when two distinct objects sit at the index with equal status strings. Any
     * exception, such as a null mLastCourseData, an index out of range or a null status, leaves it
     * true. A change from "lock" to "current" gives true, while "done" on both sides gives false.
     */
    public boolean isStatusChanged(int index) {
        boolean isStatusChanged = true;
        try {
            UnitDataTemplate.SubData subDataBeforeReq = mLastCourseData.subs.get(index);
            UnitDataTemplate.SubData subDataAfterReq = mCourseData.subs.get(index);
            if (subDataBeforeReq != subDataAfterReq && subDataBeforeReq.status.equals(subDataAfterReq.status)) {
                isStatusChanged = false;
            }
        } catch (Exception ex) {
        }
        return isStatusChanged;
    }

    private void moveToPos(final int index, int delay, final boolean smoothScroll) {
        // Posted on the pager view, so setCurrentItem runs on the UI thread after delay ms.
        mClassVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                mClassVp.setCurrentItem(index, smoothScroll);
            }
        }, delay);

    }

    public int getLastSubCourseIndex() {
        // Returns the selected page, not the index that was passed to setCourseData.
        return mCurrentIndex;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable(KEY_COURSE_OBJ, mCourseData);
        }
    }


    /**
     * Stores every argument first. It then refreshes at once if the view exists, or otherwise
     * marks the refresh for onCreateView.
     */
    public void setCourseData(UnitDataTemplate.CourseData courseData, int lastSubCourseIndex, boolean courseFinished,
                              boolean jumpIntoSubCourseContent, boolean isClickDay, UnitDataTemplate.CourseData lastCourseData
    ) {
        mCourseData = courseData;
        this.lastSubCourseIndex = lastSubCourseIndex;
        this.courseFinished = courseFinished;
        mJumpIntoSubCourseContent = jumpIntoSubCourseContent;
        mIsClickDay = isClickDay;
        mLastCourseData = lastCourseData;
        if (mRootView != null) {
            notifyData(lastSubCourseIndex, mJumpIntoSubCourseContent);
            shouldNotify = false;
        } else {
            shouldNotify = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while getActivity still returns the activity used
        // for registration.
        unRegisterPurchasedReceiver();
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_btn_unlock:
                showUnitShareDialog();
                break;
        }
    }

    public void showUnitShareDialog() {
        Fragment parentFragment = getParentFragment();
        // The share dialog belongs to the parent UnitFragment; under any other parent the click
        // does nothing.
        if (parentFragment instanceof UnitFragment) {
            ((UnitFragment) parentFragment).showUnitShareDialog();
        }
    }

    public void setShareDialogListener(ShareDialogListener shareDialogListener) {
        mShareDialogListener = shareDialogListener;
    }

    /**
     * Picks the course at data.courseindex and reloads the pager, with no page move or auto-start.
     * The hint, however, comes from getUpdateHint, which reads the course at index 0.
     */
    public void updateData(UnitDataTemplate unitDataTemplate) {
        mCourseData = unitDataTemplate.data.courses.get(unitDataTemplate.data.courseindex);
        mCoursePagerAdapter.updateData(mCourseData._id, mCourseData.subs, mCourseData);
        mCoursePagerAdapter.notifyDataSetChanged();
        if (mCourseData.isShareable()) {
            mHint.setText(getString(R.string.share_unit_unlock_hint));
        } else {
            mHint.setText(getUpdateHint(unitDataTemplate));
        }
    }

    private String getUpdateHint(UnitDataTemplate unitDataTemplate) {
        // The empty string is the fallback for an empty hint and for any exception while reading
        // the first course, such as an empty list.
        String hint = "";
        try {
            UnitDataTemplate.CourseData courseData = unitDataTemplate.data.courses.get(0);
            hint = courseData.hint;
            hint = TextUtils.isEmpty(hint) ? "" : hint;
        } catch (Exception e) {
        }
        return hint;
    }

    private void registerCompletedPurchasedReceiver() {
        // The receiver calls back into this fragment through PurchaseCallback.
        mCompletedPurchasedReceiver = new CompletePurchasedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CompletePurchasedReceiver.ACTION_PURCHASE_COMPLETED);
        getActivity().registerReceiver(mCompletedPurchasedReceiver, filter);
    }

    public void unRegisterPurchasedReceiver() {
        if (mCompletedPurchasedReceiver != null) {
            getActivity().unregisterReceiver(mCompletedPurchasedReceiver);
        }
    }

    @Override
    public void onReceivedSuccessPayResult() {
        // Uses the page currently selected, which is not necessarily the lastSubCourseIndex one.
        SubCourseFragment subCourseFragment = mCoursePagerAdapter.getItem(mCurrentIndex);
        //更新unit数据
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof UnitFragment) {
            final UnitFragment unitFragment = (UnitFragment) parentFragment;
            unitFragment.refreshUnitDataAfterCourseReport(false);
        }

        final PrepareInteractResView prepareInteractResView = subCourseFragment.getPrepareInteractResView();
        if (prepareInteractResView != null) {
            prepareInteractResView.setType(InteractLessonTypeEnum.NORMAL.code);
            prepareInteractResView.updateUIToPaySuccessUI();
            // The preference caches the record-permission result. A passing check sets it and
            // starts the download; a failing check clears it and leaves the download unstarted.
            boolean hasOpenPermission = PrefsUtils.getBoolean("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
            if (hasOpenPermission) {
                prepareInteractResView.startDownload();
            } else {
                prepareInteractResView.checkPermisson(new CheckPermissionListener() {
                    @Override
                    public void hasRecordPermission() {
                        PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", true);
                        prepareInteractResView.startDownload();
                    }

                    @Override
                    public void hasNotOpenRecordPermission() {
                        PrefsUtils.putBooleanSync("PREFS_KEY_HAS_OPEN_RECORD_PERMISSION", false);
                    }
                });
            }
        }
    }

    /**
     * Holds the fragment only weakly, and drops messages once the fragment has been collected.
     */
    public static class CustomHandler extends Handler {

        public WeakReference<CourseFragment> mWeakRef;

        public CustomHandler(CourseFragment courseFragment) {
            mWeakRef = new WeakReference<CourseFragment>(courseFragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Overrides dispatchMessage, so any Message callback or handleMessage override is
            // bypassed; only the what code is examined.
            if (mWeakRef.get() != null) {
                switch (msg.what) {
                    case MSG_HANDLE_SUBCOURSE_START:
                        mWeakRef.get().handleSubCourseStart();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
