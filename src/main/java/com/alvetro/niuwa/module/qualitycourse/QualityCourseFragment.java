/*
 * Shows the quality-course screen: a list whose adapter holds course categories, with a rotating
 * banner header and a footer that are added once data arrives. Loading starts in three ways: when
 * the fragment's transition animation ends, after a bus event of type 4097, or when the error
 * page's retry button is pressed, and each calls the presenter's requestServer. The presenter
 * answers through QualityCourseView. updateRecommendListData fills the header, footer and adapter,
 * then requestSuccess or requestFailed switches between the list and the SuperView error page.
 * Clicking a course logs an analytics event and pushes a UnitFragment onto the back stack.
 */
package com.alvetro.niuwa.module.qualitycourse;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.qualitycourse.adapter.RecommendCategoryAdapter;
import com.alvetro.niuwa.module.qualitycourse.adapter.RecommendCourseAdapter;
import com.alvetro.niuwa.module.qualitycourse.view.OtherCatLooperView;
import com.alvetro.niuwa.module.qualitycourse.view.QualityCourseLooperView;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 精品课程fragment
 */
public class QualityCourseFragment extends OnBoardBaseMvpFragment<QualityCoursePresenter, QualityCourseView>
        implements OnErrorClickListener,
        PullToRefreshBase.OnRefreshListener, QualityCourseView, RecommendCategoryAdapter.OnCatCourseItemListener {

    public static final String TAG = QualityCourseFragment.class.getSimpleName();

    /**
     * Package-qualified class name, so the tag cannot clash with same-named classes in other
     * packages.
     */
    public static final String FRAGMENT_TAG = QualityCourseFragment.class.getCanonicalName();

    /*课的条目数据*/
    private ArrayList<RecommendCourseTemplete.Course> mCourses;
    private RecommendCourseAdapter mRecommentCourseAdapter;
    /**
     * Backs the list; it receives the middle section of each response and reports course clicks
     * back to onCourseItemClick.
     */
    private RecommendCategoryAdapter mRecommendCategoryAdapter;
    /**
     * Overlay that starts with everything hidden and shows the error page on failure; its retry
     * button calls onRefreshButtonClick.
     */
    private SuperView mSuperView;
    /**
     * 顶部轮播View
     */
    private QualityCourseLooperView mHeadView;

    /**
     * 底部轮播View
     */
    private OtherCatLooperView mFooterLooperView;

    /**
     * 下拉刷新
     */
    private PullToRefreshListView mPullRefreshListView;

    /**
     * Supplies the presenter the base class binds to; getUi hands back this fragment as that
     * presenter's view.
     */
    @Override
    protected QualityCoursePresenter createPresenter() {
        return new QualityCoursePresenter();
    }

    @Override
    protected QualityCourseView getUi() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the views without requesting data, because the first request waits for the transition
     * animation to end.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's layout params are not resolved against
        // container.
        View root = inflater.inflate(R.layout.item_qualitycourse, null);
        View back = root.findViewById(com.alvetro.sgqbniuwa.R.id.back_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();

            }
        });
        final TextView titleView = (TextView) root.findViewById(R.id.top_bar_title);
        titleView.setText("精品课程");
        mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.listview);
        // Pull gestures are turned off, so the list is only reloaded through the presenter calls,
        // never by pulling.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) root.findViewById(R.id.superview);
        mSuperView.hideAll();
        mSuperView.setOnErrorClickListener(this);
        mRecommendCategoryAdapter = new RecommendCategoryAdapter(getActivity());
        mRecommendCategoryAdapter.setOnCatCourseItemListener(this);
        mPullRefreshListView.setAdapter(mRecommendCategoryAdapter);
        return root;
    }

    /**
     * Pops the top back-stack entry at once; with an empty back stack (count 0) the back icon does
     * nothing. popBackStackImmediate can throw, for example IllegalStateException once state has
     * been saved, so the error is logged to CrashReporter instead of crashing.
     */
    private void exit() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            try {
                fm.popBackStackImmediate();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time a view is created, so a view rebuilt when the fragment returns from the
        // back stack subscribes and logs the list view again.
        addEventObserver();
        reportLessonListViewAmplitude();
    }

    private void reportLessonListViewAmplitude() {
        AnalyticsTracker.getInstance().trackEvent("Lesson List View");
    }

    /**
     * Ties the first data request to the end of the transition animation, so network work does not
     * compete with it. If the base returns no animation, the nextAnim resource is loaded here.
     * With no animation at all (nextAnim 0, or a resource that fails to load), this method makes
     * no request, and data then comes only from a login event or the retry button.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        if (isAdded()) {
            // 转场动画结束后再请求数据
            if (anim == null && nextAnim != 0) {
                try {
                    anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                } catch (Resources.NotFoundException e) {
                }
            }
            // The listener is attached whether enter is true or false, and it replaces any
            // listener already set on the animation.
            if (anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getPresenter().requestServer();
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        }
        return anim;
    }
    /**
     * Restarts the banner rotation only when the fragment is marked visible to the user and the
     * header exists; the header is only created once a response with banners arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        /**
         * 如果当前页面不可见,不要开启动画
         */
        if (getUserVisibleHint() && mHeadView != null) {
            mHeadView.startLoop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the rotation on every pause, pairing with the conditional start in onResume.
        if (mHeadView != null) {
            mHeadView.stopLoop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the looper release its own resources; the header is null if no banner data ever
        // arrived.
        if(mHeadView!=null){
            mHeadView.onDestroy();
        }
    }

    /**
     * The subscription goes into the base class's subscription set. Event type 4097 reloads the
     * list, any other type is ignored, and stream errors fall into the empty handler.
     */
    private void addEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(SourceEvent.class)
                .subscribe(new Action1<SourceEvent>() {
                    @Override
                    public void call(SourceEvent sourceEvent) {
                        handleSourceEvent(sourceEvent);
                    }
                    public void handleSourceEvent(SourceEvent loginEvent) {
                        switch (loginEvent.eventType) {
                            case 4097:
                                onLoginingSuccess();
                                break;
                            default:
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleEventError(throwable);
                    }
                    public void handleEventError(Throwable throwable) {
                    }
                }));
    }

    /**
     * 登录成功后,拉取列表数据
     */
    private void onLoginingSuccess() {
        // Each call adds a new request in the presenter, even if an earlier one is still running.
        getPresenter().requestServer();
    }

    /**
     * A null or empty banner list leaves any existing banner as it was. A new looper is created
     * only while the list holds at most one header. For example, with one existing header, adding
     * the looper makes two, so later responses skip creation and only refill mHeadView and restart
     * its loop.
     */
    public void addHeaderView(List<CourseRecommendTemplate.BannerBean> bannerBeanList){
        if (!CollectionUtils.isEmpty(bannerBeanList)) {
            if (mPullRefreshListView.getRefreshableView().getHeaderViewsCount() <= 1) {
                mPullRefreshListView.setVisibility(View.VISIBLE);
                mHeadView = new QualityCourseLooperView(getContext());
                mPullRefreshListView.getRefreshableView().addHeaderView(mHeadView);
            }
            // Null here only when creation was skipped before any looper had been made.
            if (mHeadView != null) {
                mHeadView.fillView(bannerBeanList);
                mHeadView.startLoop();
            }
        }
    }

    /**
     * The list only decides whether a footer is needed; its items are not handed to
     * OtherCatLooperView here, which gets the activity and fragment manager instead. As with the
     * header, creation stops once the list holds more than one footer.
     */
    public void addFooterView(ArrayList<CourseEntranceTemplete.CourseCat> othersBeenList){
        if (!CollectionUtils.isEmpty(othersBeenList)) {
            if (mPullRefreshListView.getRefreshableView().getFooterViewsCount() <= 1) {
                mFooterLooperView = new OtherCatLooperView(getActivity(), getFragmentManager());
                mPullRefreshListView.getRefreshableView().addFooterView(mFooterLooperView);
            }
        }
    }
    /**
     * 更新数据
     */
    @Override
    public void updateRecommendListData(CourseRecommendTemplate template) {
        // A null template or null data leaves the list unchanged; the presenter still calls
        // requestSuccess next, which hides the error page.
        if (template != null && template.getData() != null) {
            mPullRefreshListView.setVisibility(View.VISIBLE);
            CourseRecommendTemplate.DataBean dataBean = template.getData();
            addHeaderView(dataBean.getBanner());
            addFooterView(dataBean.getOthers());
            // Header and footer are set before the adapter receives the middle section.
            mRecommendCategoryAdapter.updateData(dataBean.getMiddle());
        }
    }
    /**
     * Amplitude上报
     */
    private void reportCommendCourseAmplitude(int position) {
        try {
            RecommendCourseTemplete.Course courseDetail = mCourses.get(position);
            Map<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(courseDetail._id)) {
                params.put("ID", courseDetail._id);
                params.put("Category", courseDetail.cat);
            }
            AnalyticsTracker.getInstance().trackEvent("Lesson Click", params);
        } catch (Exception e) {
        }
    }

    private void goToInteractActivity() {
        Intent intent = new Intent(getActivity(), InteractActivity.class);
        startActivity(intent);
    }

    /**
     * 推荐课程跳转
     */
    private void goToCoursePeekerActivity(int position) {
        try {
            RecommendCourseTemplete.Course coursePackage = mCourses.get(position);
            String id = coursePackage._id;
            BabyIntiationTemplete.Units units = new BabyIntiationTemplete.Units();
            units.relay = true;
            units.curcourse = new BabyIntiationTemplete.Curcourse();
            units.curcourse._id = id;
            Bundle bundle = new Bundle();
            bundle.putSerializable("UNIT_OBJ", units);
            Fragment unitFragment = UnitFragment.instantiate(getContext(), UnitFragment.class.getCanonicalName(), bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.right_slide_in,
                    R.anim.right_slide_out,
                    R.anim.right_slide_in,
                    R.anim.right_slide_out);
            if (!unitFragment.isAdded()) {
                ft.add(R.id.root_container, unitFragment, UnitFragment.FRAGMENT_TAG);
                ft.addToBackStack(UnitFragment.FRAGMENT_TAG);
            } else {
                ft.show(unitFragment);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Ends any refresh indicator and swaps the list for the error page; the list stays GONE until
     * a later success or data update makes it visible again.
     */
    @Override
    public void requestFailed() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.onRefreshComplete();
        }
        showErrorView();
    }


    /**
     * Reverses requestFailed: it hides the overlay, ends the refresh indicator and shows the list.
     * The null checks cover calls that arrive before the views have been set.
     */
    @Override
    public void requestSuccess() {
        if (mSuperView != null) {
            mSuperView.hideAll();
        }
        if (mPullRefreshListView != null) {
            mPullRefreshListView.onRefreshComplete();
        }
        if (mPullRefreshListView != null) {
            if (mPullRefreshListView.getVisibility() != View.VISIBLE) {
                mPullRefreshListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Exposes the overlay through QualityCourseView.
     */
    @Override
    public SuperView getSuperView() {
        return mSuperView;
    }

    private void showErrorView() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setVisibility(View.GONE);
        }
        mSuperView.showError();
    }

    /**
     * Retry from the error page issues a fresh request; the error page stays until requestSuccess
     * hides it.
     */
    @Override
    public void onRefreshButtonClick() {
        getPresenter().requestServer();
    }

    @Override
    public void onErrorPageBackBtnClick() {

    }
    /**
     * Empty because the list's mode is DISABLED in onCreateView and no refresh listener is
     * registered on it here.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Logs the click, then opens the course's unit screen. The analytics call has its own try
     * block, so a tracking failure cannot stop the navigation. When the id is empty, the event is
     * sent with no parameters.
     */
    @Override
    public void onCourseItemClick(CourseRecommendTemplate.MiddleBean.CoursesBean course) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(course.get_id())) {
                params.put("ID", course.get_id());
                params.put("Category", course.getCat());
            }
            AnalyticsTracker.getInstance().trackEvent("Lesson Click", params);
        } catch (Exception e) {
        }
        try {
            // The course id goes into a Units with relay set to true, which is passed to
            // UnitFragment as a Serializable argument under the key UNIT_OBJ.
            BabyIntiationTemplete.Units units = new BabyIntiationTemplete.Units();
            units.relay = true;
            units.curcourse = new BabyIntiationTemplete.Curcourse();
            units.curcourse._id = course.get_id();
            Bundle bundle = new Bundle();
            bundle.putSerializable("UNIT_OBJ", units);
            Fragment unitFragment = UnitFragment.instantiate(getContext(), UnitFragment.class.getCanonicalName(), bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The same slide pair is used for enter, exit, pop-enter and pop-exit.
            ft.setCustomAnimations(R.anim.right_slide_in,
                    R.anim.right_slide_out,
                    R.anim.right_slide_in,
                    R.anim.right_slide_out);
            if (!unitFragment.isAdded()) {
                // Added over root_container and recorded on the back stack under
                // UnitFragment.FRAGMENT_TAG, so a back press removes it with the reverse slide.
                ft.add(R.id.root_container, unitFragment, UnitFragment.FRAGMENT_TAG);
                ft.addToBackStack(UnitFragment.FRAGMENT_TAG);
            } else {
                ft.show(unitFragment);
            }
            // Commits even after the activity state has been saved; in that case the transaction
            // can be lost on restore instead of throwing.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
