/*
 * Shows a pull-to-refresh list of notifications fetched through ApiClient, reloading from the top
 * and paging further items when the list is scrolled to its end. A pull, or the delayed automatic
 * refresh started in onCreate, reaches onRefresh, which requests index "0"; scrolling to the
 * bottom while idle calls loadMoreData, which requests with the last item's _id.
 * requestForNotification picks the load-more or refresh subscriber from mIsLoadingMore at call
 * time, so that flag must be set before the request. Both subscribers update the adapter on the
 * main thread and post RESET_PULL_LIST_STATE, which ends the refresh animation. Item clicks report
 * analytics, clear the unread mark and open the item's target through DeepLinkRouter.
 */
package com.alvetro.niuwa.module.message;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.NotificationMessageTemplate;
import com.alvetro.niuwa.module.message.adapter.MessagePageListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Message center to support message notification of many types
 */
public class MessageCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    private static final String TAG = MessageCenterActivity.class.getSimpleName();

    /**
     * Used as Message.what for MessageHandler, which answers it by calling onRefreshComplete on
     * the list.
     */
    private static final int RESET_PULL_LIST_STATE = 0;

    private PullToRefreshListView mPullRefreshListView;

    private MessagePageListAdapter mAdapter;

    /**
     * True from loadMoreData until the load-more subscriber handles a result or error; it blocks a
     * second load and decides which subscriber requestForNotification builds.
     */
    private boolean mIsLoadingMore;

    /**
     * Set true only when a load-more page comes back empty; refresh results and errors clear it,
     * so scrolling to the end can try again.
     */
    private boolean noMoreToLoad = false;

    private MessageHandler mHandler;

    // Avoid using anonymous-inner-class to hold reference to outer class
    static class MessageHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while delayed reset messages are still
         * queued; once it is gone, dispatchMessage drops every message.
         */
        private WeakReference<MessageCenterActivity> activityRef;

        public MessageHandler(MessageCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case RESET_PULL_LIST_STATE:
                        // reset list view state if it has pull refresh
                        activityRef.get().mPullRefreshListView.onRefreshComplete();
                        break;
                    default:
                        // Any other what value falls through to normal Handler dispatch.
                        super.dispatchMessage(msg);
                }
            }
        }
    }

    /**
     * Only the action bar back button is handled, going through onBackPressed so the reverse slide
     * animation plays.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * get notification with index
     */
    private void requestForNotification(String lastIndex) {
        // The call runs on the io scheduler and results arrive on the main thread, so the
        // subscribers can touch the adapter directly; the subscription is kept in the base
        // activity's collection.
        getSubscriptions().add(
            ApiClient
                .getInstance()
                .apiService()
                .getNotifications(lastIndex)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mIsLoadingMore ? loadMoreSub() : refreshNewSub()));
    }

    /**
     * get new notifications from service
     */
    private Subscriber<NotificationMessageTemplate> refreshNewSub() {
        return new Subscriber<NotificationMessageTemplate>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable error) {
                // An error still posts the reset so the list does not stay in its refreshing
                // state.
                noMoreToLoad = false;
                mHandler.sendEmptyMessage(RESET_PULL_LIST_STATE);
            }

            @Override
            public void onNext(NotificationMessageTemplate retVal) {
                handleRefreshResult(retVal);
            }

            public void handleRefreshResult(NotificationMessageTemplate retVal) {
                // A refresh result that arrives while a load-more is in flight is not applied to
                // the adapter, though the refresh animation is still ended below.
                if (!mIsLoadingMore) {
                    noMoreToLoad = false;
                    if (retVal != null) {
                        // Refresh passes true here and load-more passes false, the adapter's flag
                        // telling the two cases apart.
                        mAdapter.updateDateSet(retVal.data, true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mHandler.sendEmptyMessage(RESET_PULL_LIST_STATE);
            }
        };
    }

    /**
     * load more notifications from service
     */
    private Subscriber<NotificationMessageTemplate> loadMoreSub() {
        return new Subscriber<NotificationMessageTemplate>() {

            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable error) {
                noMoreToLoad = false;
                // Releasing the flag on error lets a later scroll to the end start another load.
                mIsLoadingMore = false;
                mHandler.sendEmptyMessage(RESET_PULL_LIST_STATE);
            }

            @Override
            public void onNext(NotificationMessageTemplate retVal) {
                handleLoadMoreResult(retVal);
            }

            public void handleLoadMoreResult(NotificationMessageTemplate retVal) {
                if (retVal != null) {
                    // An empty page marks the end: with 20 items shown and a next page of 0 items,
                    // noMoreToLoad becomes true and the scroll listener stops requesting until a
                    // refresh clears it.
                    if (retVal.data.size() == 0) {
                        noMoreToLoad = true;
                    } else {
                        noMoreToLoad = false;
                    }
                    mIsLoadingMore = false; // Release loading more flag
                    mAdapter.updateDateSet(retVal.data, false);
                    mAdapter.notifyDataSetChanged();
                    mHandler.sendEmptyMessage(RESET_PULL_LIST_STATE);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One is subtracted from the list position to get the adapter index, so a click at
        // position 1 reads adapter item 0.
        Object object = mAdapter.getItem(position - 1);
        if (object != null) {
            NotificationMessageTemplate.DataPart dataPart = (NotificationMessageTemplate.DataPart)object;
            reportNotificationClick(dataPart);

            if (mAdapter != null) {
                mAdapter.clickOnNewItem(position - 1);
                // The unread indicator is hidden directly on the clicked row, alongside marking
                // the item in the adapter.
                View indicatorView = view.findViewById(R.id.indicator_unread);
                if (indicatorView != null) {
                    indicatorView.setVisibility(View.INVISIBLE);
                }
            }
            // Navigation happens only when the item carries res; its tgt is passed to the router
            // as it stands.
            if (dataPart.res != null) {
                String tgt = dataPart.res.tgt;
                DeepLinkRouter.open(this, tgt, getSupportFragmentManager());
            }
        }
    }

    private void reportNotificationClick(NotificationMessageTemplate.DataPart dataPart) {
        Map<String, Object> properties = new HashMap<>();
        // The URL property is added only when the target is non-empty, so events without a target
        // carry just the ID.
        properties.put("ID", dataPart._id);
        if (dataPart.res != null && !TextUtils.isEmpty(dataPart.res.tgt)) {
            properties.put("URL", dataPart.res.tgt);
        }
        AnalyticsTracker.getInstance().trackEvent("Notification Click", properties);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new MessageHandler(this);

        // Inflated without a parent because it becomes the action bar's custom view rather than
        // part of the content layout.
        View customActionBarView = LayoutInflater.from(this).inflate(R.layout.message_center_action_bar_layout, null);
        // Show the custom action bar view and hide the normal Home icon and title.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(customActionBarView);
        customActionBarView.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);

        setContentView(R.layout.activity_message_center);

        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.message_list);
        // Only pulling down from the top refreshes; paging at the bottom is driven by the scroll
        // listener instead.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnItemClickListener(this);
        // add adapter
        mAdapter = new MessagePageListAdapter(this);
        mPullRefreshListView.setAdapter(mAdapter);

        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // pause image loading while flinging
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }

                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // The last item is visible when its position equals count minus one, e.g.
                        // 21 rows means last visible position 20.
                        if (view.getLastVisiblePosition() == view.getCount() - 1
                            && mPullRefreshListView != null && !mPullRefreshListView.isFooterShown()) {
                            // Both guards keep at most one load running and stop paging after an
                            // empty page.
                            if (!mIsLoadingMore && !noMoreToLoad) {
                                // Do load task once and at most one at a time
                                loadMoreData();
                            }
                        }
                        break;
                    default:
                        break;// do nothing
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // The first load is started automatically so the list fills without a manual pull.
        autoRefresh();

        // track page view
        AnalyticsTracker.getInstance().trackEvent("Notification View");
    }

    public void autoRefresh() {
        if (mPullRefreshListView != null){
            // The refreshing state is set after 500 ms, and skipped if the activity is finishing
            // by then.
            mPullRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mPullRefreshListView.setRefreshing(true);
                    }
                }
            }, 500);
        }
    }

    /**
     * Index "0" asks for the first page of notifications.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // refresh notification list from pull action
        requestForNotification("0");
    }

    /**
     * Load more data after the last item
     */
    private void loadMoreData() {
        // Set the loading task running
        mIsLoadingMore = true;

        String lastIndex;
        int itemCount = mAdapter.getCount();
        // With an empty adapter there is no last _id to page from, so the flag is released and a
        // reset is posted after 300 ms.
        if (itemCount <= 0) {
            mIsLoadingMore = false;
            mHandler.sendEmptyMessageDelayed(RESET_PULL_LIST_STATE, 300);
            return;
        }
        // Request to get messages, with last index
        Object object = mAdapter.getItem(itemCount - 1);
        lastIndex = ((NotificationMessageTemplate.DataPart)object)._id;
        if (object == null) {
            mIsLoadingMore = false;
            mHandler.sendEmptyMessageDelayed(RESET_PULL_LIST_STATE, 300);
            return;
        }
        // Paging requests are sent only for a logged-in user.
        if (UserInfoManager.getInstance().isLoggedIn()) {
            requestForNotification(lastIndex);
        } else {
            // If the user is not logged in, reset the pull list state later
            mIsLoadingMore = false;
            // No request is made, so the flag is released here and a reset is posted after 400 ms.
            mHandler.sendEmptyMessageDelayed(RESET_PULL_LIST_STATE, 400);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applied after super.onBackPressed so the left-in, right-out slide replaces the default
        // exit animation.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued reset messages, including delayed ones, so none are handled after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent.onPause here pairs with the onResume call below, so the analytics session
        // follows the activity's foreground time.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
