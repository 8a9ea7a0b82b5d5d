/*
 * Shows the forum's board list inside a nested fragment, fetching it over the network with RxJava
 * and putting the result into a RecyclerView adapter. onViewCreated first wires up the views and
 * adapter, then starts the first fetch. The fetch runs on the IO scheduler and reports back on the
 * main thread, where it fills the list or switches the SuperView to its error state. A progress
 * dialog and two popup windows are dismissed in onPause, onDestroyView and onDestroy so they do
 * not outlive the screen.
 */
package com.alvetro.niuwa.module.forum.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.BoardListTemplate;
import com.alvetro.niuwa.module.forum.page.adapter.ForumBoradListAdapter;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import rx.Subscriber;
import rx.schedulers.Schedulers;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public class ForumPageFragment extends BaseFragment {
    private static final String TAG = ForumPageFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = ForumPageFragment.class.getCanonicalName();

    private SuperView mSuperView;
    private RecyclerView mBoardList;
    private ForumBoradListAdapter mForumBoradListAdapter;
    private boolean mFirstTime = true;
    private int currentListState = 0;
    private int tagId = -1;
    private int curPos = 0;
    private PopupWindow forumSortPop;
    private PopupWindow forumTagPop;

    private static final int SEARCH_FORUM = 1 << 12;

    private int mCurClickId;

    private ProgressDialogFragment progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.forumn_main_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the adapter must exist before the fetch starts, because its callbacks touch
        // mSuperView, mBoardList and the adapter directly.
        initUIComponent(view);
        updateForumBoardList(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 友盟统计
         */
        MobclickAgent.onPageStart("Community page");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Community page");
        // dismissAllowingStateLoss is used because state may already be saved by the time the
        // fragment pauses, and a plain dismiss could then throw.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Closes any popup still on screen so its window does not outlive the fragment.
        if (forumSortPop != null && forumSortPop.isShowing()) {
            forumSortPop.dismiss();
        }
        if (forumTagPop != null && forumTagPop.isShowing()) {
            forumTagPop.dismiss();
        }
    }

    public void resetTag() {
    }

    public static ForumPageFragment findOrCreateFragment(FragmentManager fm) {
        // Only finds an instance the caller has added under FRAGMENT_TAG; a newly created one is
        // not added here, so the caller must add it with that tag for later lookups to return it.
        ForumPageFragment fragment = ((ForumPageFragment) fm.findFragmentByTag(FRAGMENT_TAG));
        if (fragment == null) {
            fragment = new ForumPageFragment();
        }
        return fragment;
    }


    public void updateForumBoardList(int index) {
        // Does nothing when the fragment is detached, since getActivity and the views would be
        // unavailable.
        if (isAdded()) {
            // The host activity must be a MainActivity, or the cast throws; the loading view
            // appears only when that activity reports position 1.
            if (isAdded() && ((MainActivity) getActivity()).getCurrentPos() == 1) {
                mSuperView.showLoading();
            }

            // The subscription is stored in the same collection that is handed to the adapter in
            // initUIComponent.
            getSubscriptions().add(ApiClient.getInstance().apiService().getBoardList()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // With boards already shown, a failed refresh leaves them visible; the
                            // error page appears only when the list is empty.
                            if (mForumBoradListAdapter.getItemCount() == 0) {
                                mBoardList.setVisibility(View.GONE);
                                mSuperView.showError();
                            }
                            if (progressDialog != null && progressDialog.isAdded()) {
                                progressDialog.dismissAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            updateBoardList((BoardListTemplate) o);
                        }

                        public void updateBoardList(BoardListTemplate boardListTemplate) {
                            // Results are applied only while currentListState is 0; otherwise only
                            // the progress dialog is dismissed.
                            if (currentListState == 0) {
                                mBoardList.setVisibility(View.VISIBLE);
                                mSuperView.hideAll();
                                // A null response still hides the loading and error views, but
                                // leaves the adapter's data unchanged.
                                if (null != boardListTemplate) {
                                    ArrayList<BoardListTemplate.DataPart> data = boardListTemplate.data;
                                    mForumBoradListAdapter.updateData(data, true);
                                    mForumBoradListAdapter.notifyDataSetChanged();
                                }
                            }

                            // Runs after both the applied and the skipped path, so a visible
                            // progress dialog is closed after every response.
                            if (progressDialog != null && progressDialog.isAdded()) {
                                progressDialog.dismissAllowingStateLoss();
                            }
                        }

                    })
            );
        }
    }


    private void initUIComponent(View parent) {
        mSuperView = (SuperView) parent.findViewById(R.id.superview);
        mSuperView.setOnErrorClickListener(new OnErrorClickListener() {
            @Override
            public void onErrorPageBackBtnClick() {

            }

            @Override
            public void onRefreshButtonClick() {
                // Retrying from the error page starts the same full fetch as the first load.
                updateForumBoardList(-1);
            }
        });

        mBoardList = (RecyclerView) parent.findViewById(R.id.board_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBoardList.setLayoutManager(linearLayoutManager);
        // The fragment must be nested in a parent fragment; with no parent, getParentFragment
        // returns null and this line fails.
        mForumBoradListAdapter = new ForumBoradListAdapter(getContext(), getParentFragment().getFragmentManager());
        mForumBoradListAdapter.setSubscription(getSubscriptions());
        mBoardList.setAdapter(mForumBoradListAdapter);

        // The dialog is tied to the child fragment manager, so the isAdded checks above see
        // whether it is currently showing.
        progressDialog = ProgressDialogFragment.getInstance(getChildFragmentManager());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Repeats the popup cleanup from onDestroy, because the view can be destroyed while the
        // fragment instance stays alive.
        if (forumSortPop != null && forumSortPop.isShowing()) {
            forumSortPop.dismiss();
        }
        if (forumTagPop != null && forumTagPop.isShowing()) {
            forumTagPop.dismiss();
        }
    }


    public interface OnForumTabSelectedListener {
        void onTabSelected(int id);
    }

}
