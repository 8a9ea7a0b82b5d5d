/*
 * Shows one forum board's posts as a pull-to-refresh list that loads further pages as you scroll,
 * with a dialog for choosing the sort order and an entry point for creating a post. Every load
 * goes through requestForum, which calls ApiClient's getForums on the io scheduler. The result
 * reaches one of two subscribers on the main thread; these update the adapter, end the refresh
 * indicator and show or hide the empty view. The two subscribers share the mIsLoadingMore flag, so
 * a refresh that finishes while a page load is still running is dropped. The board id, title,
 * read-only flag and tag must be set through the setters before the view is created, because
 * onCreateView reads the title and read-only flag only once.
 */
package com.alvetro.niuwa.module.forum.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.module.forum.creator.ForumCreatorActivity;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.forum.page.adapter.ForumSecondaryPageListAdapter;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.register.PhoneInfoActivity;
import com.alvetro.niuwa.module.register.ProfileCompletionActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ForumSecondaryPageFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    /**
     * Bundle key that carries mBoid across recreation; onViewStateRestored reads it back.
     */
    private static final String KEY_SAVE_INSTANCE = "key_save_instance";

    /**
     * The same tag is used for the lookup in findOrCreateFragment, so callers that add this
     * fragment under it can find it again.
     */
    public static final String FRAGMENT_TAG = ForumSecondaryPageFragment.class.getCanonicalName();

    private static final String TAG = ForumSecondaryPageFragment.class.getSimpleName();

    private TextView mTitle;

    private TextView mFilter;

    private PullToRefreshListView mPullRefreshListView;

    private ForumSecondaryPageListAdapter mAdapter;

    /**
     * Board id sent to getForums and to the creator screen; it is the only value saved in
     * onSaveInstanceState.
     */
    private int mBoid;
    /**
     * Set true in loadMoreData just before the request and cleared by the load-old subscriber on
     * success or error; while true, scrolling cannot start another page load and refresh results
     * are discarded.
     */
    private boolean mIsLoadingMore;

    private View mEmptyView;

    private String mBoidTitle;
    /**
     * Read only in onCreateView to hide the creator entry, so changing it after the view exists
     * has no visible effect.
     */
    private boolean mReadOnly;

    /**
     * Reset to -1 before each automatic reload from onResume or the empty-view tap.
     */
    private AtomicInteger mCurrentIndex = new AtomicInteger(-1);

    /**
     * The clicked position is offset by one before the adapter lookup, so list position 1 maps to
     * adapter item 0; items with an empty _id open nothing.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAdapter != null) {
                ForumSets.SingleForum currentForum = (ForumSets.SingleForum) mAdapter.getItem(position - 1);
                if (currentForum != null) {
                    final String forum_id = currentForum._id;
                    if (!TextUtils.isEmpty(forum_id)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ForumDetailActivity.class);
                        intent.putExtra("rid", forum_id);
                        // The post's meta.lock value goes to the detail screen together with its
                        // id under "rid".
                        intent.putExtra("lock", currentForum.meta.lock);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                }
            }
        }
    };
    private ForumPageFragment mForumPageFragment;
    /**
     * Sort code used by requestForum: 0 all, 1 newest, 2 selected.
     */
    private int sortType = 0;
    /**
     * -1 means no tag filter; any other value is sent as its decimal string.
     */
    private int tagId = -1;
    private int boid = 0;
    private String boardName = "";
    private int sortMode = 0;
    /**
     * Id of the last view clicked in onClick; the post-creation paths reset it to -1 once they
     * redirect or open the creator.
     */
    private int mCurClickId = -1;
    /**
     * Created again on each showSortPop call; the three sort cases in onClick dismiss it, so they
     * depend on the dialog having been shown first.
     */
    private Dialog forumSortDlg;

    public ForumSecondaryPageFragment() {
    }

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new, unattached one that
     * the caller must add itself.
     */
    public static ForumSecondaryPageFragment findOrCreateFragment(FragmentManager fm) {
        ForumSecondaryPageFragment res = (ForumSecondaryPageFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (res == null) {
            res = new ForumSecondaryPageFragment();
        }
        return res;
    }

    /**
     * Subscriber for a page load: it passes false to updateDateSet, where the refresh path passes
     * true. It clears mIsLoadingMore on both success and error so the next scroll to the end can
     * load again.
     */
    private Subscriber generateLoadOldSub() {
        return new Subscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                mIsLoadingMore = false;
                // On failure the empty view appears only when nothing is listed; rows already
                // loaded stay visible.
                mEmptyView.setVisibility(mAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNext(Object o) {
                handleForums((ForumSets) o);
            }

            public void handleForums(ForumSets forumSets) {
                if (forumSets != null) {
                    mAdapter.updateDateSet(forumSets.data, false);
                    mAdapter.notifyDataSetChanged();
                }
                mIsLoadingMore = false;
                mEmptyView.setVisibility(mAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
            }
        };
    }

    /**
     * Subscriber for a full reload; it ends the pull-to-refresh indicator whether the request
     * succeeds or fails.
     */
    private Subscriber generateRefreshNewSub() {
        return new Subscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                mPullRefreshListView.onRefreshComplete();
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNext(Object o) {
                handleForums((ForumSets) o);
            }

            public void handleForums(ForumSets forumSets) {
                // Data is skipped while a page load is running, but the indicator still closes and
                // the empty view is still re-evaluated below.
                if (!mIsLoadingMore && null != forumSets) {
                    mAdapter.updateDateSet(forumSets.data, true);
                    mAdapter.notifyDataSetChanged();
                }
                mPullRefreshListView.onRefreshComplete();
                mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
    }

    public void setBoidTitle(String title) {
        this.mBoidTitle = title;
    }

    public void setReadOnly(boolean readOnly) {
        this.mReadOnly = readOnly;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setBoid(int boid) {
        this.mBoid = boid;
    }

    public void setCurrentIndex(int index) {
        this.mCurrentIndex.set(index);
    }

    public void setForumPageFragment(ForumPageFragment forumPageFragment) {
        this.mForumPageFragment = forumPageFragment;
    }

    /**
     * Pushes the value to the adapter only if it exists; onCreateView calls this again after
     * building the adapter, so a value set earlier still reaches it.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        if(mAdapter != null){
            mAdapter.setSortType(this.sortType);
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the board id is saved; title, read-only flag, tag and sort fall back to their
        // defaults after recreation unless the setters run again.
        outState.putInt(KEY_SAVE_INSTANCE, mBoid);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        // mBoid is overwritten only when the bundle has the key; otherwise the value from setBoid
        // stays.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_SAVE_INSTANCE)) {
                mBoid = savedInstanceState.getInt(KEY_SAVE_INSTANCE);
            }
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until onCreateView runs. On the first resume it is empty, so the
        // list loads once; later resumes reload only if the list is still empty.
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            if (count == 0) {
                mCurrentIndex.set(-1);
                autoRefresh();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the view with Room set to mBoid as it is at this point. That is the setBoid value,
        // or 0, because onViewStateRestored runs after onCreate.
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("Room", mBoid);
        AnalyticsTracker.getInstance().trackEvent("Forum View", mapAmp);
    }

    /**
     * Third-party logins go straight to createPost. Other accounts must first have a nickname,
     * then a mobile number; each missing step starts an activity for result, and onActivityResult
     * continues the flow.
     */
    private void gotoCreatePost() {
        UserInfoManager ac = UserInfoManager.getInstance();
        if (!ac.isThirdPartyLogin()) {
            // 强制注册步骤
            if (!ac.hasNick()) {
                Intent intent = ProfileCompletionActivity.makeIntent(getActivity(),
                        R.string.profile_completion_for_create_post);
                startActivityForResult(intent, ProfileCompletionActivity.REQUEST_CODE_PROFILE_COMPLETION);
                mCurClickId = -1;
                return;
            } else if (!ac.hasMobile()) {
                Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(),
                        R.string.phone_info_subtitle_register_for_submit_post,
                        "SEND_REPLY_FORUM_POST");
                startActivityForResult(intent, PhoneInfoActivity.REQUEST_CODE_MOBILE_REQUIRED);
                mCurClickId = -1;
                return;
            }
        }
        createPost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forum_single_page_layout, null);
        v.findViewById(R.id.top_back).setOnClickListener(this);

        // 创建帖子入口
        v.findViewById(R.id.forum_creator).setVisibility(!mReadOnly ? View.VISIBLE : View.GONE);
        // The subscription returned for the creator click is added to getSubscriptions.
        getSubscriptions().add(ClickManager.bindClick(v.findViewById(R.id.forum_creator), new Action1<Void>() {

            @Override
            public void call(Void aVoid) {
                gotoCreatePost();
            }
        }));

        mTitle = (TextView) v.findViewById(R.id.title);
        // The title shows only if setBoidTitle ran before the view was created; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(mBoidTitle)) {
            mTitle.setText(mBoidTitle);
        }

        mFilter = (TextView) v.findViewById(R.id.filter);
        mFilter.setOnClickListener(this);
        // The label always starts as the all-sort text, whatever sortType holds. showSortPop
        // compares this label with the option texts to decide which option appears selected.
        mFilter.setText(R.string.forum_sort_all_text);

        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.forum_list);
        mEmptyView = v.findViewById(R.id.empty);
        mEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.empty) {
                    // A tap on the empty view reloads only while it is shown, which acts as a
                    // retry after an empty or failed load.
                    if (mEmptyView.getVisibility() == View.VISIBLE) {
                        mCurrentIndex.set(-1);
                        autoRefresh();
                    }
                }
            }
        });
        // Only the top pull is enabled; further pages come from the scroll listener below instead.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnItemClickListener(mOnItemClickListener);
        mAdapter = new ForumSecondaryPageListAdapter(getActivity());
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Image loading pauses during a fling and resumes in any other scroll state.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops with the last row visible, for example last visible
                        // position 20 in a view of count 21, the next page is requested unless one
                        // is already loading.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (mPullRefreshListView != null && !mIsLoadingMore) {
                                loadMoreData();
                            }
                        }

                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        // Re-applies the stored sort to the adapter created above.
        setSortType(sortType);
        return v;
    }

    /**
     * True only when the view exists and its first visible position is 0.
     */
    public boolean isForumTop() {
        if (mPullRefreshListView != null) {
            int firstPos = ((ListView) mPullRefreshListView.getRefreshableView()).getFirstVisiblePosition();
            if (firstPos == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends any running refresh and, 500 ms later, only sets the refreshing state; unlike
     * autoRefresh it does not call refreshNewData itself.
     */
    public void clickToRefresh() {
        if (mPullRefreshListView != null) {
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshListView.setRefreshing(true);
                }
            }, 500);
        }
    }

    /**
     * Same delayed pattern as clickToRefresh, but it also issues the reload request after setting
     * the refreshing state.
     */
    public void autoRefresh() {
        if (mPullRefreshListView != null) {
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshListView.setRefreshing(true);
                    refreshNewData();
                }
            }, 500);
        }
    }

    private void refreshBoardList() {
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull gesture from the list: reloads from the first page.
        refreshNewData();
    }

    private void refreshNewData() {
        // A null timestamp asks for the newest page with the current board, sort and tag.
        requestForum(mBoid, sortType, null, tagId, false);
    }

    /**
     * Uses the last adapter item's res.sortts as the paging cursor; with 20 items it reads item
     * 19. An empty adapter or a null last item sends nothing and leaves mIsLoadingMore false.
     */
    private void loadMoreData() {
        int count = mAdapter.getCount();
        int pos = count - 1;
        if (count > 0) {
            ForumSets.SingleForum lastForum = (ForumSets.SingleForum) mAdapter.getItem(pos);
            if (lastForum != null) {
                String rts = lastForum.res.sortts;
                // The flag is set before the request is issued, so a refresh result that arrives
                // in the meantime is ignored.
                mIsLoadingMore = true;
                requestForum(mBoid, sortType, rts, tagId, true);
            }
        }
    }

    private void requestForum(int boid, int sortType, String ts, int tagId, boolean loadMore) {
        String st = null;
        // Codes 0 and any value outside 1 and 2 send no sort parameter; 1 sends "new" and 2 sends
        // "sel".
        switch (sortType) {
            case 0:
                st = null;
                break;
            case 1:
                st = "new";
                break;
            case 2:
                st = "sel";
                break;
            default:
                break;
        }
        // Each '+' in the cursor is pre-encoded, so "a+b" is sent as "a%2Bb". A tagId of 7 is sent
        // as "7" and -1 as null. Work runs on io, results arrive on the main thread, and the
        // subscription joins getSubscriptions.
        getSubscriptions().add(ApiClient.getInstance().apiService()
                .getForums(ts == null ? null : ts.replace("+", "%2B"), boid, st, tagId != -1 ? ("" + tagId) : null)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadMore ? generateLoadOldSub() : generateRefreshNewSub()));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's data when the fragment is destroyed.
        if (mAdapter != null) {
            mAdapter.clearDataSets();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click is recorded, including the back and filter buttons.
        mCurClickId = id;
        switch (id) {
            case R.id.top_back:
                // Back pops the fragment back stack only while attached and only if it has at
                // least one entry; otherwise the tap does nothing.
                if (isAdded()) {
                    final FragmentManager fm = getFragmentManager();
                    int count = fm.getBackStackEntryCount();
                    if (count > 0) {
                        fm.popBackStack();
                    }
                }
                break;
            case R.id.filter:
                // The current label is passed so the dialog can mark the matching option.
                showSortPop(mFilter,mFilter.getText().toString());
                break;
            case R.id.forum_new:
                // Each sort case sets sortMode before reportToAmp, which reads it, then applies
                // the sort, closes the dialog, relabels the filter, logs two events and reloads
                // the list.
                sortMode = 1;
                setSortType(sortMode);
                forumSortDlg.dismiss();
                mFilter.setText(R.string.forum_sort_new_text);
                HashMap<String, String> mNewEventMap = new HashMap<>();
                mNewEventMap.put("Type", "New");
                MobclickAgent.onEvent(AppContext.getContext(), "Filter Topic", mNewEventMap);
                reportToAmp();
                autoRefresh();
                break;
            case R.id.forum_best:
                sortMode = 2;
                setSortType(sortMode);
                forumSortDlg.dismiss();
                mFilter.setText(R.string.forum_sort_sel_text);
                HashMap<String, String> mSelEventMap = new HashMap<>();
                mSelEventMap.put("Type", "Highlight");
                MobclickAgent.onEvent(AppContext.getContext(), "Filter Topic", mSelEventMap);
                reportToAmp();
                autoRefresh();
                break;
            case R.id.forum_all:
                sortMode = 0;
                setSortType(sortMode);
                forumSortDlg.dismiss();
                mFilter.setText(R.string.forum_sort_all_text);
                HashMap<String, String> mAllEventMap = new HashMap<>();
                mAllEventMap.put("Type", "Total");
                MobclickAgent.onEvent(AppContext.getContext(), "Filter Topic", mAllEventMap);
                reportToAmp();
                autoRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues the gated post-creation flow once a required registration step returns.
        switch (requestCode) {
            case ProfileCompletionActivity.REQUEST_CODE_PROFILE_COMPLETION:
                if (resultCode == Activity.RESULT_OK) {
                    // After profile completion the mobile check is repeated; if the number is
                    // still missing, the phone step runs before creating the post.
                    if (!UserInfoManager.getInstance().hasMobile()) {
                        Intent intent = OnBoardingIntentHelper.makeIntentForPhoneRequiredStep(getActivity(),
                                R.string.phone_info_subtitle_register_for_submit_post);
                        startActivityForResult(intent, PhoneInfoActivity.REQUEST_CODE_MOBILE_REQUIRED);
                    } else {
                        createPost();
                    }
                }
                break;
            // A successful phone step leads straight to the creator; any other result ends the
            // flow.
            case PhoneInfoActivity.REQUEST_CODE_MOBILE_REQUIRED:
                if (resultCode == Activity.RESULT_OK) {
                    createPost();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Opens the creator with the board id and title under "CUR_BOID" and "BOARD_NAME".
     */
    private void showForumCreator(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ForumCreatorActivity.class);
        intent.putExtra("CUR_BOID", mBoid);
        intent.putExtra("BOARD_NAME", mBoidTitle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * The creator opens only while the fragment is attached, but mCurClickId is reset either way.
     */
    private void createPost() {
        if (isAdded()) {
            showForumCreator(getActivity());
        }
        mCurClickId = -1;
    }

    /**
     * Sends "Forum Action" with Room and a Type of All, Latest or Selected; any other sortMode
     * sends no Type.
     */
    private void reportToAmp(){
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("Room", mBoid);
        switch (sortMode){
            case 0:
                mapAmp.put("Type","All");
                break;
            case 1:
                mapAmp.put("Type","Latest");
                break;
            case 2:
                mapAmp.put("Type","Selected");
                break;
        }
        AnalyticsTracker.getInstance().trackEvent("Forum Action", mapAmp);
    }

    /**
     * Builds a new dialog each call. An option is marked selected when its text equals the current
     * filter label, and all three options route back to onClick.
     */
    private void showSortPop(View anchorView, String tagText) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_forum_sort, null);
        if(((TextView) contentView.findViewById(R.id.forum_all)).getText().equals(tagText)){
            ((TextView) contentView.findViewById(R.id.forum_all)).setSelected(true);
        }

        if(((TextView) contentView.findViewById(R.id.forum_new)).getText().equals(tagText)){
            ((TextView) contentView.findViewById(R.id.forum_new)).setSelected(true);
        }

        if(((TextView) contentView.findViewById(R.id.forum_best)).getText().equals(tagText)){
            ((TextView) contentView.findViewById(R.id.forum_best)).setSelected(true);
        }
        contentView.findViewById(R.id.forum_all).setOnClickListener(this);
        contentView.findViewById(R.id.forum_new).setOnClickListener(this);
        contentView.findViewById(R.id.forum_best).setOnClickListener(this);
        // Measured with unspecified specs so the content reports its natural size before it goes
        // into the dialog.
        contentView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        forumSortDlg = new Dialog(getContext(), R.style.FullScreenDialog);
        forumSortDlg.setContentView(contentView);
        forumSortDlg.setCanceledOnTouchOutside(true);
        // If configuring the window throws, the trace is printed and the dialog is still shown
        // with its default placement.
        try {
            Window mWindow = forumSortDlg.getWindow();
            mWindow.setGravity(Gravity.TOP);
            mWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.windowAnimations = R.style.popup_window_anim_style_slide;
            mWindow.setAttributes(lp);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Shown anchored to the top of the screen, full width, with the slide animation when the
        // settings above succeeded.
        forumSortDlg.show();
    }
}
