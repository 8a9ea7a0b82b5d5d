/*
 * Loads bookshelf pages for a ShelfView by posting messages to a handler, which calls the network
 * request when the message is dispatched. A refresh is posted 200 ms later and a page load is
 * posted at once. Each request is added to the view's subscriptions and observed on the main
 * thread. One of two subscribers then reports success or failure back to the view. The
 * isLoadingMore flag is shared by both paths, so refresh results are dropped while a page load is
 * still running.
 */
package com.alvetro.niuwa.module.story.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.story.data.json.ShelfContent;

import java.lang.ref.WeakReference;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ShelfPresenter {

    /**
     * Message codes for the handler; LOAD_MORE follows REFRESH_NEW, so the two values never
     * collide.
     */
    private static final int REFRESH_NEW = 0x1000;
    private static final int LOAD_MORE = REFRESH_NEW + 1;

    private ShelfHandler mHandler;
    private ShelfView mShelfView;
    /**
     * Set when a page load starts and cleared on its result, its error, or an early return with no
     * request.
     */
    private boolean isLoadingMore;

    public ShelfPresenter(ShelfView shelfView) {
        isLoadingMore = false;
        mShelfView = shelfView;
        mHandler = new ShelfHandler(this);
    }

    private Subscriber<ShelfContent> refreshNewSub() {
        return new Subscriber<ShelfContent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (mShelfView != null) {
                    mShelfView.onRefreshNewFail();
                }
            }

            @Override
            public void onNext(ShelfContent shelfContent) {
                handleContent(shelfContent);
            }

            public void handleContent(ShelfContent shelfContent) {
                // Refresh results that arrive while a page load is running are dropped and not
                // shown, so they cannot replace the list being extended.
                if (!isLoadingMore) {
                    if (mShelfView != null && shelfContent != null) {
                        mShelfView.onRefreshNewSuccess(shelfContent.data);
                    }
                }
            }
        };
    }

    private Subscriber<ShelfContent> loadMoreSub() {
        return new Subscriber<ShelfContent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The flag is cleared on failure as well, otherwise refresh results would stay
                // blocked for good.
                isLoadingMore = false;
                if (mShelfView != null) {
                    mShelfView.onLoadMoreFail();
                }
            }

            @Override
            public void onNext(ShelfContent shelfContent) {
                handleContent(shelfContent);
            }

            public void handleContent(ShelfContent shelfContent) {
                isLoadingMore = false;
                if (mShelfView != null && shelfContent != null) {
                    mShelfView.onLoadMoreSuccess(shelfContent.data);
                }
            }
        };
    }

    public void refreshShelfData() {
        // The refresh runs after a 200 ms delay, while a page load is handled as soon as its
        // message is dispatched.
        mHandler.sendEmptyMessageDelayed(REFRESH_NEW, 200);
    }
    public void loadMoreShelfData(int page) {
        // The page number rides in arg1 and is read back in dispatchMessage.
        Message msg = mHandler.obtainMessage(LOAD_MORE);
        msg.arg1 = page;
        msg.sendToTarget();
    }

    private void refreshNew() {
        // A refresh always requests page 0.
        requestBookShelf(0, false);
    }

    private void loadMore(int page) {
        isLoadingMore = true;
        requestBookShelf(page, true);

    }

    private void requestBookShelf(int page, boolean loadMore) {
        String bid = UserInfoManager.getInstance().getChosenBabyId();
        // Returns without any callback. After loadMore, isLoadingMore is cleared in this case.
        if (mShelfView == null || TextUtils.isEmpty(bid)) {
            if (loadMore) {
                isLoadingMore = false;
            }
            return;
        }
        // Requests run on the io scheduler and results come back on the main thread; keeping the
        // subscription in the view's CompositeSubscription lets the view unsubscribe it.
        mShelfView.getSubscriptions().add(ApiClient.getInstance().apiService().getBookShelf(bid, page)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(loadMore ? loadMoreSub() : refreshNewSub()));
    }

    /**
     * Holds the presenter only through a WeakReference, so a pending delayed message does not keep
     * the presenter alive.
     */
    static class ShelfHandler extends Handler {
        private WeakReference<ShelfPresenter> presenterRef;
        public ShelfHandler(ShelfPresenter shelfPresenterImpl) {
            presenterRef = new WeakReference<ShelfPresenter>(shelfPresenterImpl);
        }
        @Override
        public void dispatchMessage(Message msg) {
            // Once the presenter is gone, messages fall through to the default Handler dispatch
            // and are not handled here.
            if (presenterRef == null || presenterRef.get() == null) {
                super.dispatchMessage(msg);
                return;
            }
            switch (msg.what) {
                case REFRESH_NEW:
                    presenterRef.get().refreshNew();
                    break;
                case LOAD_MORE:
                    int page = msg.arg1;
                    presenterRef.get().loadMore(page);
                    break;
                default:
                    super.dispatchMessage(msg);
            }
        }
    }

}
