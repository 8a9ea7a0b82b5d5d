/*
 * Shows a list of story lessons under a header that holds the category description. Each resume
 * asks the presenter for lessons after a 500 ms delay. The success callback fills the adapter,
 * header and host title; an empty adapter leads to the error page, whose refresh button reloads.
 * Tapping a lesson opens a web page or the unlock screen depending on the lesson's state.
 * Pull-to-refresh and load-more are not used by this screen.
 */
package com.alvetro.niuwa.module.story;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.logic.network.ApiUrls;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.module.story.adapter.QualityStoryCourseAdapter;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;

public class QualityStoryCourseFragment extends BaseMvpFragment<QualityStoryCourseFragmentPresenter, QualityStoryCourseFragmentUI> implements PullToRefreshBase.OnRefreshListener,
        GridViewWithHeaderBaseAdapter.GridItemClickListener, QualityStoryCourseFragmentUI {

    private PullToRefreshListView mListView;
    private View mRootView;
    public static String TAG = QualityStoryCourseFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = QualityStoryCourseFragment.class.getCanonicalName();
    private SuperView mSuperView;
    private QualityStoryCourseAdapter mQualityStoryCourseAdapter;
    private TextView mDescTv;
    /**
     * Lets onGridItemClicked ignore rapid repeat taps.
     */
    ClickManager mClickManager = new ClickManager();
    /**
     * Lessons from the latest successful load. onGridItemClicked looks them up by the clicked
     * position.
     */
    private ArrayList<QualityStoryLessonTemplete.QualityStoryLesson> mStoryLessons;
    /**
     * Returns the instance registered under FRAGMENT_TAG, or a new one that is not yet added to
     * the manager.
     */
    public static QualityStoryCourseFragment findOrCreateFragment(FragmentManager fm) {
        QualityStoryCourseFragment fragment = (QualityStoryCourseFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new QualityStoryCourseFragment();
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
        mRootView = inflater.inflate(R.layout.fragment_interact_course_layout, null);
        initView();
        addHeaderView();
        setAdapter();
        setViewListener();
        return mRootView;
    }

    /**
     * The header's description view is filled from the category on each successful load.
     */
    private void addHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.course_list_view_header, null);
        mDescTv = (TextView) headerView.findViewById(R.id.course_desc_tv);
        mListView.getRefreshableView().addHeaderView(headerView);
    }

    private void setAdapter() {
        mQualityStoryCourseAdapter = new QualityStoryCourseAdapter(getActivity());
        mQualityStoryCourseAdapter.setOnGridClickListener(this);
        mListView.setAdapter(mQualityStoryCourseAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only the first.
        autoRefresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does nothing before onCreateView has set mListView. The Handler is made on the calling
     * thread, so refreshNew runs there 500 ms later.
     */
    public void autoRefresh() {
        if (mListView != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPresenter().refreshNew();
                }
            }, 500);
        }
    }

    private void setViewListener() {
        // The error page's refresh button repeats the delayed load; its back button does nothing.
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
        // Pulling is disabled, which matches the empty onRefresh below.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) mRootView.findViewById(R.id.superview);
    }


    @Override
    protected QualityStoryCourseFragmentPresenter createPresenter() {
        return new QualityStoryCourseFragmentPresenter();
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
        // The presenter's onDestory is called after the fragment's own teardown.
        getPresenter().onDestory();
    }

    @Override
    public void onRefreshNewSuccess(QualityStoryLessonTemplete qualityStoryLessonTemplete) {
        // A null or lesson-less result returns before any view changes, so the previous list or
        // error page stays as it was.
        if(qualityStoryLessonTemplete == null || !qualityStoryLessonTemplete.hasLessons()) {
            return;
        }
        mStoryLessons = qualityStoryLessonTemplete.data.lessons;
        // getUi returns this, so this call reaches refreshTopBarTitle below.
        if (getUi() != null && qualityStoryLessonTemplete.hasCat()) {
            getUi().refreshTopBarTitle(qualityStoryLessonTemplete.data.cat.ttl);
        }
        if (qualityStoryLessonTemplete.hasCat()) {
            mDescTv.setText(qualityStoryLessonTemplete.data.cat.desc);
        }
        mListView.setVisibility(View.VISIBLE);
        mSuperView.hideAll();
        mQualityStoryCourseAdapter.updateDataSet(qualityStoryLessonTemplete, true);
        mQualityStoryCourseAdapter.notifyDataSetChanged();
        // Shows the error page only if the adapter still has no rows after the update.
        showErrorView();
    }

    @Override
    public void onRefreshNewFailed() {
        // Shows the error page only when nothing is loaded. A failed reload after earlier data
        // keeps the old list.
        if (mListView!=null)
            mListView.onRefreshComplete();

        showErrorView();
    }

    @Override
    public void onLoadMoreSuccess(QualityStoryLessonTemplete courseTemplete) {
    }

    private void showErrorView() {
        // The list is hidden and the error page shown only when the adapter is empty. Otherwise
        // the list stays as it is.
        if (mQualityStoryCourseAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showError();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // Reports a network error message for a failed load-more.
        SystemMsgService.show(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public void refreshTopBarTitle(String ttl) {
        // Empty titles are skipped, and only a QualityStoryLessonActivity host has its bar
        // retitled.
        if (!TextUtils.isEmpty(ttl) && getActivity() instanceof QualityStoryLessonActivity) {
            QualityStoryLessonActivity qualityStoryLessonActivity = (QualityStoryLessonActivity) getActivity();
            qualityStoryLessonActivity.refreshTopBarTitle(ttl);
        }
    }



    /* 故事 UI交互 */
    @Override
    public void onGridItemClicked(View v, int position, long itemId) {
        // The catch swallows any exception, such as a position past the end of mStoryLessons, so
        // such a tap does nothing.
        try {
            if (mClickManager.isFastDoubleClick()) return;

            // isAdded ensures getActivity has a host before the intents are built.
            if (isAdded()) {
                QualityStoryLessonTemplete.QualityStoryLesson storyLesson = mStoryLessons.get(position);

                // Branch order matters: unpaid is tested before locked, and locked before done. A
                // lesson matching none of the three is ignored. Unpaid lessons open burl, while
                // done lessons open surl.
                if (storyLesson.isUnPay()) { // 未付费
                    Intent webIntent = new Intent(getActivity(), InternalWebActivity.class);
                    webIntent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    webIntent.putExtra("SHARE_TYPE", 11);
                    webIntent.putExtra("SHARE_THUMB", ApiUrls.serverUrl("http://static.example") + "//wml/storylesson/icon/thumb.png");
                    webIntent.putExtra("key_url", storyLesson.burl);
                    startActivity(webIntent);
                } else if (storyLesson.isLocked()) { // 未解锁
                    // Locked lessons go to the unlock screen with the lesson id, title, surl and
                    // tgt.
                    Intent jumpIntent = new Intent(getActivity(), QualityStoryUnLockedActivity.class);
                    jumpIntent.putExtra("COURSE_ID", storyLesson._id);
                    jumpIntent.putExtra("title", storyLesson.ttl);
                    jumpIntent.putExtra("STORY_LESSON_URL", storyLesson.surl);
                    jumpIntent.putExtra("STORY_LESSON_TARGET", storyLesson.tgt);
                    startActivity(jumpIntent);
                } else if (storyLesson.isDone()) {
                    Intent webIntent = new Intent(getActivity(), InternalWebActivity.class);
                    webIntent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    webIntent.putExtra("SHARE_TYPE", 11);
                    webIntent.putExtra("SHARE_THUMB", ApiUrls.serverUrl("http://static.example") + "//wml/storylesson/icon/thumb.png");
                    webIntent.putExtra("key_url", storyLesson.surl);
                    startActivity(webIntent);
                }
            }

        } catch (Exception e) {

        }
    }
}
