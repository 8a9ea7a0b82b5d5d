/*
 * Shows the user's purchased interactive courses as a two-column grid inside a pull-to-refresh
 * list, with a status view for the empty and error states. Each onResume schedules a refresh 500
 * ms later through the presenter. Results come back through the PurchasedGoodsFragmentUI
 * callbacks, which replace or extend both mCourses and the adapter's own copy and update the page
 * counter. Scrolling to the last row while the list is idle requests page + 1, and the counter
 * moves only on a successful load. Tapping a grid item opens the course peeker for mCourses at
 * that position, so mCourses must stay in step with the adapter's rows.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.customview.OnEmptyViewClickListener;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.qualitycourse.InteractActivity;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PurchasedGoodsFragment extends BaseMvpFragment<PurchasedGoodsFragmentPresenter, PurchasedGoodsFragmentUI> implements
        PullToRefreshBase.OnRefreshListener,
        PurchasedGoodsFragmentUI, GridViewWithHeaderBaseAdapter.GridItemClickListener {


    public static String TAG = PurchasedGoodsFragment.class.getSimpleName();

    /**
     * Taps for which isFastClick returns true are ignored.
     */
    ClickManager mClickManager = new ClickManager();
    /**
     * Canonical class name, used as the lookup tag in findOrCreateFragment.
     */
    public static final String FRAGMENT_TAG = PurchasedGoodsFragment.class.getCanonicalName();
    private View mRootView;

    private PullToRefreshListView mListView;
    private PurchasedGoodsAdapter mPurchasedGoodsAdapter;
    private ArrayList<RecommendCourseTemplete.Course> mCourses;
    /**
     * Index of the last page loaded. A successful refresh resets it to 0, and each successful
     * load-more raises it by one.
     */
    private int page = 0;
    private SuperView mSuperView;

    public PurchasedGoodsFragment() {
        super();
    }

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or else a new instance that this
     * method does not add to the manager.
     */
    public static PurchasedGoodsFragment findOrCreateFragment(FragmentManager manager) {
        PurchasedGoodsFragment fragmet = (PurchasedGoodsFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragmet == null) {
            fragmet = new PurchasedGoodsFragment();
        }
        return fragmet;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked once per fragment creation, not on every resume.
        reportLessonPurchaseListView();
    }

    public void reportLessonPurchaseListView() {
        AnalyticsTracker.getInstance().trackEvent("Lesson Purchase List View");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_* attributes of the root element are not
        // applied by this call.
        mRootView = inflater.inflate(R.layout.fragment_purchased_goods_layout, null);
        // initView must run first, because setAdapter and setViewListener both use mListView and
        // mSuperView.
        initView();
        setAdapter();
        setViewListener();
        return mRootView;
    }

    private void setAdapter(){
        mPurchasedGoodsAdapter = new PurchasedGoodsAdapter(getActivity());
        mPurchasedGoodsAdapter.setOnGridClickListener(this);
        mListView.setAdapter(mPurchasedGoodsAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        autoRefresh();
    }

    /**
     * Does nothing before onCreateView has set mListView.
     */
    public void autoRefresh() {
        if (mListView != null) {
            // Ends any refresh in progress, so the new one starts from a reset indicator.
            if (mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }
            // A Handler created on the main thread posts to the main looper, so the runnable
            // touches the views on the UI thread after 500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Shows the indicator and requests page 0. onRefreshNewSuccess or
                    // onRefreshNewFailed later ends the indicator.
                    mListView.setRefreshing(true);
                    getPresenter().refreshNew();
                }
            }, 500);
        }
    }

    private void setViewListener() {
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading is paused only during a fling and resumed on any other scroll
                // state.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }

                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            // isLoadingMore stops a second request while one is running. The
                            // presenter clears it in both its success handler and its error
                            // handler.
                            if (mListView != null && !getPresenter().isLoadingMore) {
                                getPresenter().loadMore(page + 1);
                            }

                        }

                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mSuperView.setOnErrorClickListener(new OnErrorClickListener() {
            @Override
            public void onRefreshButtonClick() {
                // Retrying from the error page goes through the same delayed refresh used on
                // resume.
                autoRefresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {

            }
        });

        mSuperView.setOnEmptyViewClickListener(new OnEmptyViewClickListener() {
            @Override
            public void onEmptyButtonClick() {
                // From the empty state, the button sends the user to the interactive course
                // catalog.
                goInteract();
            }
        });
    }

    private void goInteract(){
        try {
            Intent intent = new Intent(getContext(), InteractActivity.class);
            Bundle bundle = new Bundle();
            // The category passed as "course_cat" is built here with a fixed title and the fixed
            // category id "7".
            CourseEntranceTemplete.CourseCat cat = new CourseEntranceTemplete.CourseCat();
            cat.ttl = "互动课程";
            cat.cat = "7";
            bundle.putSerializable("course_cat", cat);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        // Pull gestures are disabled, so refreshes are started from code.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) mRootView.findViewById(R.id.superview);
    }

    @Override
    protected PurchasedGoodsFragmentPresenter createPresenter() {
        return new PurchasedGoodsFragmentPresenter();
    }

    @Override
    protected PurchasedGoodsFragmentUI getUi() {
        return this;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getPresenter().refreshNew();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes every request the presenter is tracking, so no callback reaches this
        // fragment after it is destroyed.
        getPresenter().onDestory();
    }

    @Override
    public void onRefreshNewSuccess(RecommendCourseTemplete recommendCourseTemplete) {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }

        if (recommendCourseTemplete != null && recommendCourseTemplete.hasData()) {
            mListView.setVisibility(View.VISIBLE);
            mSuperView.hideAll();
            // The fragment keeps this copy for item clicks, and the adapter receives its own copy
            // through updateDataSet(..., true).
            mCourses = new ArrayList<>(recommendCourseTemplete.data);
            mPurchasedGoodsAdapter.updateDataSet(mCourses, true);
            mPurchasedGoodsAdapter.notifyDataSetChanged();

            // Runs after the adapter is filled, so it shows the error view only if the adapter's
            // getCount still returns 0.
            showErrorView();

            page = 0;
        } else {
            // Reached for a null response or for one where hasData returns false; the empty view
            // offers a link to the catalog.
            mListView.setVisibility(View.GONE);
            mSuperView.showEmpty();
        }
    }

    @Override
    public void onRefreshNewFailed() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        // If the adapter still has rows, the courses already shown stay visible and only the
        // indicator ends.
        showErrorView();
    }

    @Override
    public void onLoadMoreSuccess(RecommendCourseTemplete recommendCourseTemplete) {
        // A null response leaves the lists and the page unchanged. Otherwise the same items are
        // appended to mCourses and to the adapter, which keeps click positions aligned with the
        // rows.
        if(recommendCourseTemplete != null) {
            mCourses.addAll(recommendCourseTemplete.data);

            mPurchasedGoodsAdapter.updateDataSet(recommendCourseTemplete.data, false);
            mPurchasedGoodsAdapter.notifyDataSetChanged();
            // For example, after a refresh the page is 0, so the first load-more asks for page 1,
            // success sets page to 1, and the next load-more asks for page 2.
            page += 1;
        }
    }

    private void showErrorView(){
        if (mPurchasedGoodsAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // The page is not advanced, so the next scroll to the bottom asks for the same page again.
        SystemMsgService.show(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public void onGridItemClicked(View v, int position, long itemId) {
        if(!mClickManager.isFastClick()) {
            goToCoursePeekerActivity(position);
        }
    }

    private void goToCoursePeekerActivity(int position) {
        try {
            // position indexes mCourses directly. Any exception thrown while building or starting
            // the intent is caught and logged.
            RecommendCourseTemplete.Course course = mCourses.get(position);
            String id = course._id;
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getActivity(), CoursePeekerActivity.class);
            intent.putExtra("KEY_COURSE_ID", id);
            intent.putExtra("course", course);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

}
