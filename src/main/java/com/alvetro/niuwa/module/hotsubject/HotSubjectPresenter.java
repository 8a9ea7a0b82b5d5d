/*
 * Fetches pages of one channel through ApiClient on the io scheduler and delivers them on the main
 * thread to the attached HotSubjectUI, if there is one. refreshNew requests page 0 and loadMore a
 * given page. The refresh subscriber replaces the retained mData and adds the header. The
 * load-more subscriber passes the page through and clears isLoadingMore. Every request joins one
 * CompositeSubscription, which onDestory unsubscribes.
 */
package com.alvetro.niuwa.module.hotsubject;

import android.text.TextUtils;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ForumSets;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HotSubjectPresenter extends BasePresenter<HotSubjectUI> {
    private static final String TAG = HotSubjectPresenter.class.getSimpleName();

    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    private ArrayList<Object> mData = new ArrayList<>();
    /**
     * The fragment reads this flag to skip scroll-triggered requests. loadMore sets it, and either
     * outcome of the load-more subscriber clears it.
     */
    public boolean isLoadingMore = false;

    public HotSubjectPresenter() {
        mSubscriptions = RxUtils.ensureSubscriber(mSubscriptions);
    }

    public void loadMore(int page) {
        isLoadingMore = true;
        requestHotSubjectChannel(page, true);
    }

    private void requestHotSubjectChannel(int page, boolean isLoadMore) {
        // With no attached UI or an empty channel id, no request is made and nothing is reported
        // back.
        if (getUi() == null) {
            return;
        }

        if (TextUtils.isEmpty(getUi().getChannelID())) {
            return;
        }
        // A fresh subscriber is built for each request, matching its mode.
        mSubscriptions.add(ApiClient.getInstance().apiService().getHotSubjectChannel(getUi().getChannelID(), page)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLoadMore ? loadMoreSub() : refreshNewSub()));

    }

    private Subscriber loadMoreSub() {
        return new Subscriber() {

            @Override
            public void onNext(Object o) {
                handleForumSets((ForumSets) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                isLoadingMore = false;
                if (getUi() != null) {
                    getUi().onLoadMoreFailed();
                }
            }

            public void handleForumSets(ForumSets forumSets) {
                isLoadingMore = false;
                if (getUi() != null) {
                    // The UI receives a new list holding only this page, not the accumulated
                    // mData.
                    getUi().onLoadMoreSuccess(new ArrayList<Object>(forumSets.data));
                }

            }
        };
    }

    private Subscriber refreshNewSub() {
        Subscriber sub = new Subscriber() {

            @Override
            public void onNext(Object o) {
                handleForumSets((ForumSets) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                notifyRefreshFailed();
            }

            public void handleForumSets(ForumSets forumSets) {
                // A null response or empty data takes the same failure path as a network error.
                if (forumSets != null && !CollectionUtils.isEmpty(forumSets.data)) {
                    // mData holds only the latest refresh, and this same list instance is handed
                    // to the UI.
                    mData.clear();
                    mData.addAll(forumSets.data);
                    if (getUi() != null) {
                        // The header is added before the data reaches the adapter.
                        getUi().addListHeaderView();
                        getUi().onRefreshNewSuccess(mData);
                    }
                } else {
                    notifyRefreshFailed();
                }
            }
        };
        return sub;
    }

    public void refreshNew() {
        requestPost();
    }

    private void requestPost() {
        requestHotSubjectChannel(0, false);
    }

    private void notifyRefreshFailed() {
        if (getUi() != null) {
            getUi().onRefreshNewFailed();
        }
    }

    public void onDestory() {
        RxUtils.unsubscribeSafely((Subscription) mSubscriptions);
    }
}
