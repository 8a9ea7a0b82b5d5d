/*
 * Shows the user's purchased story lessons in a list and opens the matching screen when a lesson
 * is tapped. Views are built in onCreateView. Each onResume then schedules a first-page request
 * through the presenter after 500 ms, and the presenter answers on the main thread through
 * onRefreshNewSuccess, onRefreshNewFailed, onLoadMoreSuccess or onLoadMoreFailed. Stopping a
 * scroll on the last row asks for the next page unless one is already loading. A SuperView covers
 * the list with empty or error states, and its buttons retry the refresh or open the lesson
 * screen.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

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

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.widget.customview.OnEmptyViewClickListener;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.module.story.QualityStoryCourseFragment;
import com.alvetro.niuwa.module.story.QualityStoryCourseFragmentUI;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;
import com.alvetro.niuwa.module.story.QualityStoryUnLockedActivity;
import com.alvetro.niuwa.module.story.adapter.QualityStoryCourseAdapter;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PurchasedStoryGoodsFragment extends BaseMvpFragment<PurchasedStoryGoodsPresenter, QualityStoryCourseFragmentUI> implements PullToRefreshBase.OnRefreshListener, GridViewWithHeaderBaseAdapter.GridItemClickListener, QualityStoryCourseFragmentUI {
    public static final String FRAGMENT_TAG = PurchasedStoryGoodsFragment.class.getCanonicalName();
    public static String TAG = PurchasedStoryGoodsFragment.class.getSimpleName();
    protected PullToRefreshListView mListView;
    private View mRootView;
    private QualityStoryCourseAdapter mQualityStoryCourseAdapter;
    private SuperView mSuperView;
    /**
     * Lessons from the latest successful first-page refresh. Tap positions index into this list,
     * and only onRefreshNewSuccess assigns it.
     */
    private ArrayList<QualityStoryLessonTemplete.QualityStoryLesson> mStoryLessons;
    /**
     * Consulted on every grid tap; taps it reports as fast double clicks are ignored.
     */
    ClickManager mClickManager = new ClickManager();

    /**
     * Returns the fragment already registered under QualityStoryCourseFragment's tag, cast to this
     * type, or a new instance when none is found. A new instance is not added to the manager here.
     */
    public static PurchasedStoryGoodsFragment findOrCreateFragment(FragmentManager fragmentManager) {
        PurchasedStoryGoodsFragment fragment = (PurchasedStoryGoodsFragment) fragmentManager.findFragmentByTag(QualityStoryCourseFragment.FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PurchasedStoryGoodsFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportAmplitude();
    }

    private void reportAmplitude() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView finds mListView and mSuperView, and setAdapter and
        // setViewListener both dereference them.
        mRootView = inflater.inflate(R.layout.fragment_purchased_goods_layout, null);
        initView();
        setAdapter();
        setViewListener();

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setAdapter() {
        mQualityStoryCourseAdapter = new QualityStoryCourseAdapter(getActivity());
        mQualityStoryCourseAdapter.setOnGridClickListener(this);
        mListView.setAdapter(mQualityStoryCourseAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so coming back to this screen reloads page 0.
        autoRefresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Posts the first-page request 500 ms later on a Handler bound to the calling thread's looper.
     * Nothing is posted before onCreateView has assigned mListView.
     */
    public void autoRefresh() {
        if (mListView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPresenter().refreshNew();
                }
            }, 500);
        }
    }

    protected void setViewListener() {
        this.mListView.setOnRefreshListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pause image loading only while the list is flinging
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Load more fires only when scrolling stops with the last row visible. For
                        // example, with 20 rows, getLastVisiblePosition() 19 equals getCount() -
                        // 1. isLoadingMore keeps a second stop on that row from starting a
                        // duplicate request.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (mListView != null && !getPresenter().isLoadingMore) {
                                getPresenter().loadMore();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // DO NOTHING
            }
        });

        mSuperView.setOnErrorClickListener(new OnErrorClickListener() {
            @Override
            public void onRefreshButtonClick() {
                // Retry from the error page goes through the same delayed refresh as onResume.
                autoRefresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {

            }
        });

        mSuperView.setOnEmptyViewClickListener(new OnEmptyViewClickListener() {
            @Override
            public void onEmptyButtonClick() {
                // The empty page's button starts QualityStoryLessonActivity with
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent();
                intent.setClass(getContext(), QualityStoryLessonActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        // Pull-to-refresh mode is DISABLED. Refreshes come from onResume and the error page's
        // retry, and further pages come from scrolling.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) mRootView.findViewById(R.id.superview);
    }

    @Override
    protected PurchasedStoryGoodsPresenter createPresenter() {
        return new PurchasedStoryGoodsPresenter();
    }

    @Override
    protected QualityStoryCourseFragmentUI getUi() {
        return this;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the presenter's pending requests, so their callbacks stop reaching this
        // fragment.
        getPresenter().onDestory();
    }

    @Override
    public void onRefreshNewSuccess(QualityStoryLessonTemplete qualityStoryLessonTemplete) {
        // An empty first page hides the list and shows the empty state. Otherwise the lessons are
        // kept for taps and passed to updateDataSet with true (onLoadMoreSuccess passes false).
        // showErrorView still shows the error page if the adapter then reports zero rows.
        if (!qualityStoryLessonTemplete.hasLessons()) {
            mListView.setVisibility(View.GONE);
            mSuperView.showEmpty();
        } else {
            mStoryLessons = qualityStoryLessonTemplete.data.lessons;
            mListView.setVisibility(View.VISIBLE);
            mSuperView.hideAll();
            mQualityStoryCourseAdapter.updateDataSet(qualityStoryLessonTemplete, true);
            mQualityStoryCourseAdapter.notifyDataSetChanged();
            showErrorView();
        }
    }

    @Override
    public void onRefreshNewFailed() {
        // Ends the list's refresh indicator. The error page appears only when no rows are loaded,
        // so earlier rows stay visible after a failed retry.
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        showErrorView();
    }

    @Override
    public void onLoadMoreSuccess(QualityStoryLessonTemplete qualityStoryLessonTemplete) {
        // Passes false to updateDataSet, unlike the refresh path, and leaves mStoryLessons
        // unchanged.
        if (qualityStoryLessonTemplete != null) {
            mQualityStoryCourseAdapter.updateDataSet(qualityStoryLessonTemplete, false);
            mQualityStoryCourseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The error state depends only on the adapter's row count. A count of 0 hides the list and
     * shows SuperView's error view; any higher count leaves the views as they are.
     */
    private void showErrorView() {
        if (mQualityStoryCourseAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // A failed page keeps the current list and only shows the network error message through
        // SystemMsgService.
        SystemMsgService.show(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public void refreshTopBarTitle(String ttl) {
        // Titles apply only when non-empty and when the host is QualityStoryLessonActivity;
        // otherwise they are dropped.
        if (!TextUtils.isEmpty(ttl) && getActivity() instanceof QualityStoryLessonActivity) {
            QualityStoryLessonActivity qualityStoryLessonActivity = (QualityStoryLessonActivity) getActivity();
            qualityStoryLessonActivity.refreshTopBarTitle(ttl);
        }
    }

    @Override
    public void onGridItemClicked(View v, int position, long id) {
        try {
            // The lesson's state picks the target, checked in this order. Unpaid opens its burl in
            // InternalWebActivity. Locked opens QualityStoryUnLockedActivity with id, title, surl
            // and tgt. Done opens surl in InternalWebActivity. A lesson matching none of these
            // opens nothing.
            if (!mClickManager.isFastDoubleClick() && isAdded()) {
                QualityStoryLessonTemplete.QualityStoryLesson itemEntity = mStoryLessons.get(position);
                if(itemEntity.isUnPay()){
                    Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                    intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    intent.putExtra("SHARE_TYPE", 11);
                    intent.putExtra("SHARE_THUMB", "http://images.example//wml/storylesson/icon/thumb.png");
                    intent.putExtra("key_url", itemEntity.burl);
                    startActivity(intent);
                } else if(itemEntity.isLocked()){
                    Intent intent = new Intent(getActivity(), QualityStoryUnLockedActivity.class);
                    intent.putExtra("COURSE_ID",itemEntity._id);
                    intent.putExtra("title",itemEntity.ttl);
                    intent.putExtra("STORY_LESSON_URL",itemEntity.surl);
                    intent.putExtra("STORY_LESSON_TARGET",itemEntity.tgt);
                    startActivity(intent);
                } else if(itemEntity.isDone()){
                    Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                    intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    intent.putExtra("SHARE_TYPE", 11);
                    intent.putExtra("SHARE_THUMB", "http://images.example//wml/storylesson/icon/thumb.png");
                    intent.putExtra("key_url", itemEntity.surl);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
        }

    }
}
