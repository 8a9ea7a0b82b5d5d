/*
 * Drives the baby-initiation home screen. On resume it reads the chosen baby, shows the nickname
 * and an age-type code, and fetches home data, then caches the splash and skin lists on an io
 * thread. Event-bus listeners registered in onCreate trigger delayed refreshes, show treasure and
 * classroom prompts, and post a share gift. All network and bus subscriptions go into the
 * BasePresenter subscription, and each server call is skipped when no baby is chosen. onCreate
 * must run first because it creates the Handler and SkinManager that later steps use.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.os.Handler;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.ClassEvent;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.bus.event.TreasureEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.GiftEntity;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.network.json.PostBaseResult;
import com.alvetro.niuwa.logic.skin.SkinManager;
import com.alvetro.niuwa.logic.splash.SplashCache;

import java.sql.Date;
import java.util.List;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BabyInitiationMainPresenter extends BasePresenter<BabyInitiationMainUi> {

    private static final String TAG = BabyInitiationMainPresenter.class.getSimpleName();

    private static final String NEW_USER_CREATE_TIME_VERSION_7 = "2017-12-29";
    /**
     * Set before the skin work is scheduled, so only the first home response this presenter
     * handles saves or clears skins; later refreshes leave skins untouched.
     */
    private boolean mSkinDownloaded;
    /**
     * Set only after the splash cache is written on the io thread, so any response that arrives
     * before that schedules another write.
     */
    private boolean hasDownload;
    /**
     * Created in onCreate and released in onDestroy; downloadSkin and getSkin dereference it, so
     * onCreate must have run before they do.
     */
    private SkinManager skinManager;

    public void requestServer() {
        String babyId = UserInfoManager.getInstance().getChosenBabyId();
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        // Fetches on the io scheduler and delivers on the main thread so onNext can touch the UI;
        // errors and completion are ignored, which leaves the screen as it was.
        getSubscription().add(ApiClient.getInstance()
                .apiService()
                .getHomeData(babyId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object object) {
                        handleHomeTemplate((HomeTemplate) object);
                    }

                    // Shows the data first, then hands the splash and skin lists to background
                    // caching; a null response or null data does nothing.
                    public void handleHomeTemplate(final HomeTemplate homeTemplate) {
                        if (homeTemplate == null || homeTemplate.data == null) {
                            return;
                        }
                        getUi().showData(homeTemplate.data);
                        downloadSplash(homeTemplate.data.splash);
                        downloadSkin(homeTemplate.data.skin);
                    }

                }));
    }

    private void downloadSkin(List<HomeTemplate.DataBean.Skin> skinList) {
        if (!mSkinDownloaded) {
            mSkinDownloaded = true;
            //下载皮肤
            getSubscription().add(Observable.just(skinList)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<List<HomeTemplate.DataBean.Skin>>() {
                        @Override
                        public void call(List<HomeTemplate.DataBean.Skin> skinList) {
                            applySkinList(skinList);
                        }

                        private void applySkinList(List<HomeTemplate.DataBean.Skin> skinList) {
                            // A non-empty list replaces the stored skins; a null or empty list
                            // from the server clears any stored skins.
                            if (skinList != null && skinList.size() > 0) {
                                skinManager.saveSkins(skinList);
                            } else {
                                skinManager.clearSkins();
                            }
                        }
                    }));
        }
    }

    private void downloadSplash(List<HomeTemplate.DataBean.Splash> splashList) {
        if (!hasDownload) {
            getSubscription().add(Observable.just(splashList)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<List<HomeTemplate.DataBean.Splash>>() {
                        @Override
                        public void call(List<HomeTemplate.DataBean.Splash> splashList) {
                            cacheSplashList(splashList);
                        }

                        public void cacheSplashList(List<HomeTemplate.DataBean.Splash> splashList) {
                            // Follows the same rule as skins: a non-empty list is saved, and a
                            // null or empty one clears the cached splash entries.
                            if (splashList != null && splashList.size() > 0) {
                                SplashCache.saveSplashList(AppContext.getContext(), splashList);
                            } else {
                                SplashCache.clearSplashList(AppContext.getContext());
                            }
                            hasDownload = true;
                        }
                    }));
        }
    }

    /**
     * Shows the current skin only when one exists with a non-empty path; otherwise the UI is not
     * called at all.
     */
    public void getSkin() {
        HomeTemplate.DataBean.Skin skin = skinManager.getCurrentSkin();
        if (skin != null && !TextUtils.isEmpty(skin.path)) {
            getUi().showSkin(skin);
        }
    }

    /**
     * Bound to the thread that calls onCreate; refreshDelay posts to it and needs it to be
     * non-null.
     */
    private Handler mHandler;

    public void onCreate() {
        mHandler = new Handler();
        skinManager = new SkinManager();
        // The skin manager must exist before any home response arrives, and the bus listeners are
        // registered once for each onCreate call.
        addEventObserver();
    }

    public void onResume() {
        // Each resume rereads the chosen baby and fetches the home data again.
        refresh();
    }

    public void onDestroy() {
        if (null != skinManager) {
            skinManager.release();
        }
    }

    private void showMask() {
        int ageType = getAgeType();
        if (ageType == 0 || ageType == 2) {
            getUi().showMask(ageType == 0 ? true : false);
        }
    }

    /**
     * Runs in this order: baby check, nickname, age-type code, then the network fetch.
     * requestServer rereads the baby id itself.
     */
    private void refresh() {
        String babyId = UserInfoManager.getInstance().getChosenBabyId();
        if (TextUtils.isEmpty(babyId)) {
            return;
        }

        getUi().showUserInfo(UserInfoManager.getInstance().getChosenBabyNick());
        getUi().showUiOnAge(getAgeType());

        requestServer();
    }

    /**
     * 新老用户判断
     *
     * @return int 0: 2+版本的老用户
     * 1: 2+版本的新用户
     * 2: 2-版本的老用户
     * 3: 2-版本的新用户
     */
    private int getAgeType() {
        int type = 0;
        String created = UserInfoManager.getInstance().getCreatedTime();
        boolean newUser = false;
        if (UserInfoManager.getInstance().isBabyOlderThanTwo()) {
            // An empty creation time leaves newUser false, so the user counts as old. For example,
            // a baby older than two whose account was created on or after the cutoff gives 1, and
            // the same baby with no creation time gives 0.
            if (!TextUtils.isEmpty(created)) {
                // Date.valueOf reads the cutoff as local midnight of that day, so an account
                // created at or after that instant counts as new.
                newUser = DateUtils.parseIsoToMillis(created) >= Date.valueOf(NEW_USER_CREATE_TIME_VERSION_7).getTime();
            }
            type = newUser ? 1 : 0;
        } else {
            if (!TextUtils.isEmpty(created)) {
                newUser = DateUtils.parseIsoToMillis(created) >= Date.valueOf(NEW_USER_CREATE_TIME_VERSION_7).getTime();
            }
            type = newUser ? 3 : 2;
        }
        return type;
    }

    // If your global flags depends on some event, add the listeners below
    private void addEventObserver() {
        // Baby
        getSubscription().add(RxBus.getInstance().toObservable(SourceEvent.class)
                .subscribe(new Action1<SourceEvent>() {
                    @Override
                    public void call(SourceEvent event) {
                        handleSourceEvent(event);
                    }

                    // Only event types 4100 and 4103 react, and both trigger the same delayed
                    // refresh; any other type is ignored.
                    public void handleSourceEvent(SourceEvent loginEvent) {
                        switch (loginEvent.eventType) {
                            case 4100: {
                                refreshDelay();
                                break;
                            }
                            case 4103: {
                                refreshDelay();
                                break;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                    }
                }));
        getSubscription().add(RxBus.getInstance().toObservable(TreasureEvent.class)
                .subscribe(new Action1<TreasureEvent>() {
                    @Override
                    public void call(TreasureEvent event) {
                        handleTreasureEvent(event);
                    }

                    // Type 4129 shows the treasure carried by the event, and 4161 posts the
                    // event's theme to the server; other types are ignored.
                    public void handleTreasureEvent(TreasureEvent event) {
                        switch (event.eventType) {
                            case 4129: {
                                getUi().showTreasure(event.getTreasure());
                                break;
                            }
                            case 4161: {
                                postShareGiftResultToServer(event);
                                break;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {

                    }
                }));

        getSubscription().add(RxBus.getInstance().toObservable(ClassEvent.class)
                .subscribe(new Action1<ClassEvent>() {
                    @Override
                    public void call(ClassEvent classRoomEvent) {
                        handleClassEvent(classRoomEvent);
                    }
                    // Each ClassEvent goes straight to the UI with its icon and reminder flag;
                    // there is no type filter here.
                    public void handleClassEvent(ClassEvent classRoomEvent) {
                        getUi().showClassRoom(classRoomEvent.getClassIcon(), classRoomEvent.isFlag());
                    }
                }));
    }

    /**
     * The chosen baby id only gates the call; the body carries just the event theme, serialised to
     * JSON through GiftEntity.
     */
    private void postShareGiftResultToServer(final TreasureEvent event) {
        String babyId = UserInfoManager.getInstance().getChosenBabyId();
        if (TextUtils.isEmpty(babyId)) {
            return;
        }

        String postData = JsonHelper.toJson(new GiftEntity(event.getTheme()));
        RequestBody requestBody = JsonRequestBodies.toJsonBody(postData);
        // The response is cast to PostBaseResult but nothing is done with it, and errors are
        // dropped, so the UI never learns the outcome.
        getSubscription().add(ApiClient.getInstance()
                .apiService().postShareGift(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handlePostResult((PostBaseResult) o);
                    }

                    public void handlePostResult(PostBaseResult postResult) {
                    }

                }));
    }

    /**
     * Waits 500 ms, then runs the refresh on the Handler's thread; each event in that window
     * schedules its own refresh.
     */
    private void refreshDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 500);
    }

}
