/*
 * Shows shelf content in a three-column grid with pull-down refresh and paging triggered by
 * scrolling to the end. ShelfPresenter fetches the data and reports back through the ShelfView
 * callbacks. The flags mIsRefreshing and mIsLoadingMore keep requests from overlapping: pull-down
 * is disabled while a request is in flight and re-enabled in each callback. page holds the index
 * of the last page appended; it resets to 0 on a non-empty refresh and grows by one on each
 * non-empty load-more. An initial refresh starts 200 ms after the view is created.
 */
package com.alvetro.niuwa.module.story.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.widget.pulltorefresh.widget.PullToRefreshLayout;
import com.alvetro.niuwa.common.widget.pulltorefresh.widget.PullableRecyclerView;
import com.alvetro.niuwa.module.story.adapter.ShelfAdapter;
import com.alvetro.niuwa.module.story.data.json.ShelfContent;
import com.alvetro.niuwa.module.story.presenter.ShelfPresenter;
import com.alvetro.niuwa.module.story.presenter.ShelfView;

import java.util.ArrayList;

public class ShelfFragment extends BaseFragment implements ShelfView {

    public static final String FRAGMENT_TAG =  ShelfFragment.class.getCanonicalName();
    private static final String TAG = ShelfFragment.class.getSimpleName();
    private ShelfAdapter mShelfAdapter;
    private ShelfPresenter mShelfPresenterImpl;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * The next load-more asks for page + 1; for example, after a refresh page is 0, loadMore(1)
     * succeeds and sets page to 1, and the next request is loadMore(2).
     */
    private int page = 0;
    /**
     * While true, touches on the list are consumed and scroll paging is blocked.
     */
    private boolean mIsRefreshing = false;
    private boolean mIsLoadingMore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's root view is not given layout params from any parent
        // container.
        View root = inflater.inflate(R.layout.shelf_content_layout, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mShelfAdapter = new ShelfAdapter(getActivity());
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        // Pull-up stays off because paging is driven by the scroll listener instead.
        pullToRefreshLayout.setPullUpEnable(false);
        enablePull(true);
        pullToRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull is disabled and the flag is set before the request, so paging and list
                // touches stay blocked until a callback clears the flag.
                ShelfFragment.this.enablePull(false);
                mIsRefreshing = true;
                mShelfPresenterImpl.refreshShelfData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        PullableRecyclerView recyclerView = (PullableRecyclerView) view.findViewById(R.id.shelf_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(mShelfAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recycle, int dx, int dy) {
                // This runs on every scroll event while the last item is visible; for example,
                // with 30 items and last visible position 29 it calls loadMore(page + 1), and the
                // flags stop repeat requests while one is pending.
                if (recyclerView.getAdapter().getItemCount() - 1 == recyclerView.getLastVisibleItemPosition()){
                    if (!mIsLoadingMore && !mIsRefreshing) {
                        loadMore(page + 1);
                    }
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the list ignores input during a refresh.
                return mIsRefreshing;
            }
        });
        // The presenter is assigned in this same method, before the delayed initial refresh below
        // runs.
        mShelfPresenterImpl = new ShelfPresenter(this);
        pullToRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                enablePull(false);
                pullToRefreshLayout.autoRefresh();
            }
        }, 200);

    }

    /**
     * The flag is set and pull-down disabled before the request, so a refresh cannot start while a
     * page is loading.
     */
    private void loadMore(int page) {
        mIsLoadingMore = true;
        enablePull(false);
        mShelfPresenterImpl.loadMoreShelfData(page);
    }

    @Override
    public void onRefreshNewSuccess(ArrayList<ShelfContent.DataPart> shelfData) {
        // A null or empty result keeps the existing items and leaves page unchanged, but still
        // ends the refresh state.
        if (mShelfAdapter != null) {
            pullToRefreshLayout.refreshFinish(0);
            enablePull(true);
            if (shelfData != null && shelfData.size() > 0) {
                mShelfAdapter.updateData(shelfData, true);
                mShelfAdapter.notifyDataSetChanged();
                page = 0;
            }
            mIsRefreshing = false;
        }

    }

    @Override
    public void onLoadMoreSuccess(ArrayList<ShelfContent.DataPart> shelfData) {
        if (mShelfAdapter != null) {
            pullToRefreshLayout.loadMoreFinish(0);
            enablePull(true);
            if (shelfData != null && shelfData.size() > 0) {
                // Read before updateData so it indexes the first new item; with 30 items and 12
                // new ones, notifyItemRangeInserted(30, 12) is sent.
                int posStart = mShelfAdapter.getItemCount();
                int itemCount = shelfData.size();
                mShelfAdapter.updateData(shelfData, false);
                notifyListView(posStart, itemCount);
                page++;
            }
            mIsLoadingMore = false;
            // Also clears the refresh flag, so touches and paging resume.
            mIsRefreshing = false;
        }
    }

    private void notifyListView(int posStart, int itemCount) {
        if (mShelfAdapter != null) {
            mShelfAdapter.notifyItemRangeInserted(posStart, itemCount);
        }
    }

    @Override
    public void onRefreshNewFail() {
        pullToRefreshLayout.refreshFinish(1);
        enablePull(true);
        mIsRefreshing = false;
    }

    @Override
    public void onLoadMoreFail() {
        // page is not advanced, so the next scroll to the end requests the same page again.
        mIsLoadingMore = false;
        enablePull(true);
    }

    private void enablePull(boolean enable) {
        // Only pull-down is toggled; pull-up stays disabled from onViewCreated.
        pullToRefreshLayout.setPullDownEnable(enable);
    }

}
