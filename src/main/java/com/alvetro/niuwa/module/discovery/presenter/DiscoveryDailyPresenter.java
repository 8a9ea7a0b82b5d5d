/*
 * Builds the daily discovery list from two parallel requests, the daily banner data and page 0 of
 * hot subjects, and fetches later hot-subject pages as load-more. refreshNew resets the shared
 * counter and failure flags, then sends both requests. Each response handler records its result,
 * bumps mRspCnter on success and calls checkRefreshResponse. That check reports failure if either
 * flag is set, delivers the combined result once two successes are counted, and otherwise checks
 * again every 300 ms. Every subscription joins the view's CompositeSubscription and its callbacks
 * run on the Android main thread.
 */
package com.alvetro.niuwa.module.discovery.presenter;

import android.os.Handler;

import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.logic.network.json.HotSubjectTemplete;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DiscoveryDailyPresenter {

    private static final String TAG = DiscoveryDailyPresenter.class.getSimpleName();
    private DailyView mDailyView;
    private Handler mHandler;
    private DailyDataTemplate mDailyDataTemplate;
    private HotSubjectTemplete mSpecailSubject;
    /**
     * Successful responses counted in the current refresh, where 2 means both halves arrived. It
     * is reset to 0 when a refresh starts, on any failure and after delivery.
     */
    int mRspCnter = 0;
    boolean bannerFail = false;
    boolean postFail = false;
    private boolean isLoadingMore = false;
    private ArrayList<Object> mData = new ArrayList<Object>();
    /**
     * Set once a refresh result is delivered, which stops the 300 ms re-check loop; refreshNew
     * clears it.
     */
    private boolean hasResponse = false;

    public DiscoveryDailyPresenter(DailyView dailyView) {
        mDailyView = dailyView;
        // A no-argument Handler binds to the constructing thread's Looper, so the presenter must
        // be built on a thread that has one.
        mHandler = new Handler();
    }

    /**
     * Either outcome clears isLoadingMore before telling the view; load-more never touches mData
     * or the refresh counter.
     */
    private Subscriber loadMoreSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                isLoadingMore = false;
                if (mDailyView != null) {
                    mDailyView.onLoadMoreFailed();
                }
            }

            @Override
            public void onNext(Object hotSubjectTemplate) {
                appendLoadMoreData((HotSubjectTemplete) hotSubjectTemplate);
            }
            
            public void appendLoadMoreData(HotSubjectTemplete forumSets) {
                isLoadingMore = false;
                if (mDailyView != null) {
                    // The view gets a new list copied from the page data, not mData.
                    mDailyView.onLoadMoreSuccess(new ArrayList<Object>(forumSets.data));
                }
            }
        };
    }

    /**
     * Hot-subject half of a refresh; it shares mRspCnter and mData with the banner subscriber in
     * requestBanner.
     */
    private Subscriber refreshNewSub() {
        return new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                postFail = true;
                checkRefreshResponse();
            }

            @Override
            public void onNext(Object forumSets) {
                applyRefreshNewData((HotSubjectTemplete) forumSets);
            }

            public void applyRefreshNewData(HotSubjectTemplete hotSubjectTemplete) {
                if (hotSubjectTemplete != null) {
                    // Whichever half succeeds first empties mData; the second sees mRspCnter at 1
                    // and leaves it.
                    if (mRspCnter < 1) {
                        mData.clear();
                    }
                    mSpecailSubject = hotSubjectTemplete;
                    mRspCnter++;
                    postFail = false;
                } else {
                    postFail = true;
                }
                checkRefreshResponse();
            }
        };
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    private void requestPost() {
        requestHotSubjectChannelList(0, false);
    }

    private void requestBanner(){
        if (mDailyView != null) {
            mDailyView.getSubscriptions().add(ApiClient.getInstance().apiService().getDailyData()
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }
    
                        @Override
                        public void onError(Throwable e) {
                            bannerFail = true;
                            checkRefreshResponse();
                        }
    
                        @Override
                        public void onNext(Object dailyDataTemplate) {
                            applyBannerData((DailyDataTemplate) dailyDataTemplate);
                        }
    
                        public void applyBannerData(DailyDataTemplate dailyDataTemplate) {
                            if (dailyDataTemplate != null) {
                                if (mRspCnter < 1) {
                                    mData.clear();
                                }
                                mDailyDataTemplate = dailyDataTemplate;
                                mRspCnter ++;
                                bannerFail = false;
                            } else {
                                bannerFail = true;
                            }
                            checkRefreshResponse();
                        }
                    }));
        }
    }
    /**
     * Reset comes before sending so flags or counts left by an earlier refresh cannot fail or
     * complete this one; the two answers may arrive in either order.
     */
    public void refreshNew() {
        hasResponse = false;
        mRspCnter = 0;
        postFail = false;
        bannerFail = false;
        requestPost();
        requestBanner();
    }

    private void notifyRefreshFailed() {
        if (mDailyView != null) {
            mDailyView.onRefreshNewFailed();
        }
    }

    /**
     * Example: hot subjects arrive first, so the count is 1 and a re-check is queued 300 ms later;
     * the banner raises it to 2, this check fills mData, sets hasResponse and calls
     * onRefreshNewSuccess; the queued re-check then sees count 0 and hasResponse true and stops.
     * Each response posts its own check, so onRefreshNewFailed can reach the view more than once
     * per refresh.
     */
    private void checkRefreshResponse() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                // A failure flag stays set until the next refresh or a later successful response
                // of the same kind clears it. One failed half fails the whole refresh.
                if (postFail || bannerFail) {
                    mRspCnter = 0;
                    notifyRefreshFailed();
                } else if (mRspCnter >= 2) {
                    if (mDailyView != null) {
                        if (mDailyDataTemplate != null && mDailyDataTemplate.data != null) {
                            if (mSpecailSubject != null && mSpecailSubject.data != null) {
                                // mData ends up holding only hot-subject items, while banner data
                                // reaches the view as the template. The view gets this same list,
                                // which the next refresh clears and refills.
                                mData.clear();
                                mData.addAll(mSpecailSubject.data);
                                hasResponse = true;
                                mDailyView.onRefreshNewSuccess(mData, mDailyDataTemplate);
                            } else {
                                postFail = true;
                                notifyRefreshFailed();
                            }
                        } else {
                            bannerFail = true;
                            notifyRefreshFailed();
                        }
                    }
                    // Reset whatever the outcome, including when there is no view.
                    mRspCnter = 0;
                } else if (!hasResponse) {
                    // Both responses not in yet: check again shortly
                    mHandler.postDelayed(this, 300);
                }
            }
        });
    }

    /**
     * Stays true until a load-more response or error arrives.
     */
    public void loadMore(int page) {
        isLoadingMore = true;
        requestHotSubjectChannelList(page, true);
    }

    /**
     * The flag only picks the subscriber: one endpoint serves both refresh (page 0) and load-more
     * pages. With no view, nothing is requested.
     */
    private void requestHotSubjectChannelList(int page, boolean loadMore) {
        if (mDailyView != null) {
            mDailyView.getSubscriptions().add(ApiClient.getInstance().apiService().getHotSubjects(page).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loadMore ? loadMoreSub() : refreshNewSub()));
        }
    }

    private void requestForumBanner() {

    }
}
