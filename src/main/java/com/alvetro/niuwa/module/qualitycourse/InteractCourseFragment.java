/*
 * Lists the courses of one interactive course category, under a header that holds a description
 * and an age spinner. The category is read from the arguments. Each resume posts a refresh 200 ms
 * later, the presenter fetches page 0 for the current channel, and onRefreshNewSuccess fills the
 * title, header, spinner and adapter. Scrolling to the last row and stopping asks for page + 1,
 * and onLoadMoreSuccess appends the rows and advances page. mCourses mirrors the adapter's rows,
 * so the index of a clicked grid item maps to a course id for the course peeker activity.
 */
package com.alvetro.niuwa.module.qualitycourse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.common.widget.spinner.NiceSpinner;
import com.alvetro.niuwa.common.widget.spinner.NiceSpinnerListener;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.json.Age;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.module.qualitycourse.adapter.InteracCourseAdapter;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 互动课课程列表
 */
public class InteractCourseFragment extends BaseMvpFragment<InteractCoursePresenter, InteractCourseUI> implements PullToRefreshBase.OnRefreshListener, InteractCourseUI,
GridViewWithHeaderBaseAdapter.GridItemClickListener{


    /**
     * The activity uses this tag both to look the fragment up and to add it.
     */
    public static final String FRAGMENT_TAG = InteractCourseFragment.class.getCanonicalName();
    public static String TAG = InteractCourseFragment.class.getSimpleName();
    private PullToRefreshListView mListView;
    private TextView mTitleText;
    private InteracCourseAdapter mInteractCourseAdapter;
    private SuperView mSuperView;
    private View mRootView;
    private TextView mDescTv;
    private NiceSpinner mNiceSpinner;
    private ArrayList<CourseDetailTemplete.Course> mCourses;

    private List<Age> mAges;
    private String mChannel;
    /**
     * Used to drop grid clicks that come too quickly after the previous one.
     */
    ClickManager mClickManager = new ClickManager();
    /**
     * Set from the "course_cat" argument. The presenter reads it through getCourseCat for every
     * request.
     */
    private CourseEntranceTemplete.CourseCat mCourseCat;
    //当前页数
    private int page = 0;

    /**
     * A newly created fragment has no arguments, so the caller must set them before adding it.
     */
    public static InteractCourseFragment findOrCreateFragment(FragmentManager fm) {
        InteractCourseFragment fragment = (InteractCourseFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (null == fragment) {
            fragment = new InteractCourseFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read first so the analytics event can include the category.
        handleArguments();
        reportAmplitude();
    }

    // 上报统计数据
    private void reportAmplitude() {
        Map<String,Object> map = new HashMap<String, Object>();
        // The category is attached only when mCourseCat exists and its ttl is non-empty. Otherwise
        // the event is sent with an empty map.
        if(null != mCourseCat && !TextUtils.isEmpty(mCourseCat.ttl)) {
            map.put("Category", mCourseCat.cat);
        }
        AnalyticsTracker.getInstance().trackEvent("Lesson Category View", map);
    }

    private void handleArguments() {
        Bundle args = getArguments();
        if(null != args) {
            mCourseCat = (CourseEntranceTemplete.CourseCat) args.getSerializable("course_cat");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_interact_course_layout, null);
        // This runs first because both the header and the adapter need mListView.
        initView();
        // 注意这里顺序不能改变，必须先加入header，然后再设置adapter
        addHeaderView();
        setAdapter();
        setViewListener();
        return mRootView;
    }

    private void addHeaderView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.course_list_view_header, null);
        mDescTv = (TextView) headView.findViewById(R.id.course_desc_tv);
        mNiceSpinner = (NiceSpinner) headView.findViewById(R.id.course_select_spinner);
        // The header goes on the inner ListView of the pull-to-refresh wrapper, so the header
        // counts as row 0 in that list's positions and count.
        ListView refreshableView = mListView.getRefreshableView();
        refreshableView.addHeaderView(headView);
    }

    private void setAdapter() {
        mInteractCourseAdapter = new InteracCourseAdapter(getActivity());
        mInteractCourseAdapter.setOnGridClickListener(this);
        mListView.setAdapter(mInteractCourseAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 0 is reloaded on every resume, including when the user returns from a course.
        autoRefresh();
    }

    public void autoRefresh() {
        // The Handler is created on the main thread, so the refresh runs there 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // mChannel stays null until a spinner item is chosen, so the first refresh passes
                // null.
                getPresenter().refreshNew(mChannel);
            }
        }, 200);
    }

    private void setViewListener() {

        mListView.setOnRefreshListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Image loading is paused during a fling and resumed on any other scroll state.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }

                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        //list到达底端
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // isLoadingMore is true while a load-more request is pending, which
                            // stops the same page from being requested twice. The count includes
                            // the header: with a header and 10 rows the count is 11, so the end is
                            // reached when the last visible index is 10.
                            if (mListView != null && !getPresenter().isLoadingMore) {
                                // Right after a refresh page is 0, so this asks for page 1, and on
                                // success page becomes 1.
                                getPresenter().loadMore(page + 1, mChannel);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        mNiceSpinner.setListener(new NiceSpinnerListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onItemSelected(int position) {
                // mAges is set only after a refresh returns age data, so selections made before
                // that are ignored.
                if(!CollectionUtils.isEmpty(mAges)) {
                    // The spinner's strings were built from mAges in the same order, so the
                    // spinner position indexes mAges directly.
                    mChannel = mAges.get(position).channel;
                    // Choosing an age reloads page 0 for the new channel, and page is reset when
                    // that refresh succeeds.
                    getPresenter().requestInteractCourse(0, false, mChannel);
                }
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {

            }
        });

        // The retry button on the error page runs the same delayed refresh as a resume.
        mSuperView.setOnErrorClickListener(new OnErrorClickListener() {
            @Override
            public void onRefreshButtonClick() {
                autoRefresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {

            }
        });

    }

    private void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        // The pull gesture is disabled, so refreshes come only from resume, spinner selection and
        // error retry.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) mRootView.findViewById(R.id.superview);
        mTitleText = (TextView) mRootView.findViewById(R.id.title);
    }


    @Override
    protected InteractCoursePresenter createPresenter() {
        return new InteractCoursePresenter();
    }

    @Override
    protected InteractCourseUI getUi() {
        return this;
    }

    /**
     * 刷新数据
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getPresenter().refreshNew(mChannel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter drops its subscriptions here, so no callbacks arrive after the fragment is
        // destroyed.
        getPresenter().onDestory();
    }

    @Override
    public void onRefreshNewSuccess(CourseDetailTemplete courseDetailTemplete) {
        // A null response, or one without data, leaves the current list and view state unchanged.
        if (null != courseDetailTemplete && courseDetailTemplete.hasData()) {
            mListView.setVisibility(View.VISIBLE);
            mSuperView.hideAll();
            CourseDetailTemplete.Cat cat = courseDetailTemplete.data.cat;
            // The title is updated only when the host activity is an InteractActivity.
            if(null != cat && !TextUtils.isEmpty(cat.ttl) && getActivity() instanceof InteractActivity) {
                 InteractActivity activity = (InteractActivity) getActivity();
                activity.RefreshTopBarTitle(cat.ttl);
            }

            if(null != cat && !TextUtils.isEmpty(cat.desc)) {
                mDescTv.setText(cat.desc);
            }

            if(courseDetailTemplete.hasAgeData()) {
                mNiceSpinner.setVisibility(View.VISIBLE);
                // 设置数据源
                mAges = courseDetailTemplete.data.cat.age;
                // The selected index is the first age with sel set, or 0 if none has it.
                mNiceSpinner.setDataSource(getSpinnerStr(mAges), getSpinnerPos(mAges));
                // The spinner label shows the title of that same selected age.
                mNiceSpinner.setText(mAges.get(getSpinnerPos(mAges)).ttl);
            }

            // mCourses is a new list, so later appends to it do not touch the response object.
            mCourses = new ArrayList<>(courseDetailTemplete.data.courses);
            // The true flag marks the refresh case; the load-more path passes false.
            mInteractCourseAdapter.updateDataSet(mCourses, true);
            mInteractCourseAdapter.notifyDataSetChanged();
            // The error page appears only if the adapter is still empty after the update, for
            // example when the response has zero courses.
            showErrorView();
            page = 0;
        }
    }

    /**
     * Returns the index of the first age whose sel is true, or 0 if none is set. For sel flags
     * [false, true, true] the result is 1.
     */
    private int getSpinnerPos(List<Age> ages) {
        int pos = 0;
        for(int i = 0; i < ages.size(); i++) {
            Age age = ages.get(i);
            if(age.sel) {
                return i;
            }
        }
        return pos;
    }

    private List<String> getSpinnerStr(List<Age> ages) {
        List<String> strs = new ArrayList<>();
        for(Age age : ages) {
            strs.add(age.ttl);
        }
        return strs;
    }

    @Override
    public void onRefreshNewFailed() {
        // A failed refresh switches to the error page only when no rows are shown, so existing
        // rows stay visible.
        showErrorView();
    }

    @Override
    public void onLoadMoreSuccess(CourseDetailTemplete courseDetailTemplete) {
        if (null != courseDetailTemplete && courseDetailTemplete.hasData()) {
            // mCourses and the adapter are appended together so that grid item indexes keep
            // matching mCourses.
            mCourses.addAll(courseDetailTemplete.data.courses);
            mInteractCourseAdapter.updateDataSet(courseDetailTemplete.data.courses, false);
            mInteractCourseAdapter.notifyDataSetChanged();
            // page advances only on success, so a page that fails to load is requested again on
            // the next scroll to the bottom.
            page ++;
        }
    }

    private void showErrorView() {
        if (mInteractCourseAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // A failed load-more only shows a message, and the list stays as it is.
        SystemMsgService.show(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public CourseEntranceTemplete.CourseCat getCourseCat() {
        return mCourseCat;
    }

    /**
     * 每一个子条目的点击事件
     * @param parent
     * @param item
     */
    @Override
    public void onGridItemClicked(View parent, int item, long id) {
        if (!mClickManager.isFastClick()) {
            goToCoursePeekerActivity(item);
        }
    }

    /**
     * postion indexes mCourses. An index out of range, or any other exception while starting the
     * activity, is caught and logged instead of crashing.
     */
    private void goToCoursePeekerActivity(int postion) {
        try {
            CourseDetailTemplete.Course course = mCourses.get(postion);
            String id = course._id;
            Bundle args = new Bundle();
            Intent intent = new Intent(getActivity(), CoursePeekerActivity.class);
            intent.putExtra("KEY_COURSE_ID", id);
            intent.putExtras(args);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
