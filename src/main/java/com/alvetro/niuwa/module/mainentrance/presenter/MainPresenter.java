/*
 * Drives the main screen's startup work and reports the results to a MainView. checkVersion picks
 * the start mode. requestGlobe fetches a global config, and handleGlobeResponse merges user fields
 * from it, posts RxBus events and runs handleUpGrade, which may lead to an APK download that
 * doAppUpGrade starts through DownloadService. A DownloadReceiver registered by registerAll feeds
 * download broadcasts back into downloadInterface, which updates the view for APK downloads and
 * unzips lesson archives; unRegisterAll must be paired with registerAll. Network calls run on the
 * io scheduler, deliver on the main thread and are added to the view's CompositeSubscription,
 * while doReAuth retries token fetches and then falls back to a forced logout.
 */
package com.alvetro.niuwa.module.mainentrance.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.bulk.BulkProgressStore;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.ClassEvent;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.json.WechatSubscribeTemplete;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.popup.WechatSubscribeManager;
import com.alvetro.niuwa.logic.review.ReviewDialogManager;
import com.alvetro.niuwa.logic.review.ReviewPrefs;
import com.alvetro.niuwa.logic.version.VersionChecker;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mainentrance.utils.DialogChain;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.services.UnzipManager;

import java.io.File;
import java.util.ArrayList;

import junit.framework.Assert;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MainPresenter {
    private static final String TAG = MainPresenter.class.getSimpleName();

    private static final int MIGRATION_VER = 10;
    private static final int OFFLINE_MIGRATION_VER = 17;
    private static final int USER_MIGRATION_VER = 27;

    private static final String AUDIO_RECORD_FILE_NAME = "audio";

    private DownloadReceiver mDownloadReceiver;

    private MainView mMainView;

    /**
     * Public and static, so it keeps its last value across presenter instances; it is set from the
     * globe response's tvlogin flag only when a logged-in user section is present.
     */
    public static boolean mIsShowTvLogin;
    public MainPresenter(MainView mainView) {
        mMainView = mainView;
    }

    /**
     * Read only in doReAuth's final failure branch, where its isFastClick(3000) result decides
     * whether the failure message and logout run.
     */
    private ClickManager mClickManager = new ClickManager();

    /**
     * Receives callbacks from mDownloadReceiver. download_type 2 is the value doAppUpGrade sends,
     * so those events drive the view's APK progress UI; type 4 completions go to
     * unzipInteractLesson, and all other types are ignored.
     */
    private DownloadReceiver.DownloadTaskListener downloadInterface = new DownloadReceiver.DownloadTaskListener() {
        @Override
        public void onDownloadTaskAdded(String id, String url, int download_type) {
            if (download_type == 2) {
                if (mMainView != null) {
                    mMainView.showApkDownloadProgress();
                }
            }
        }

        @Override
        public void onDownloadTaskComplete(String id, String url, String full_path, int download_type) {
            if (download_type == 2) {
                if (mMainView != null) {
                    mMainView.apkDownloadComplete(full_path);
                }
            } else if (download_type == 4) {
                unzipInteractLesson(id, url, full_path);
            }
        }

        @Override
        public void onDownloadTaskProgress(String id, String url, int download_type, long progress) {
            if (download_type == 2) {
                if (mMainView != null) {
                    // The long progress is narrowed to int and passed on unscaled.
                    mMainView.updateApkDownloadProgress((int) progress);
                }
            }
        }

        @Override
        public void onDownloadTaskStop(String id, String url, int download_type) {

        }

        @Override
        public void onDownloadTaskError(String id, String url, int download_type, int error) {
            if (download_type == 2) {
                if (mMainView != null) {
                    mMainView.apkDownloadFailed();
                }
            }
        }
    };

    /**
     * Unzips a finished lesson download unless MainActivity.S_IS_SUB_COURSE_VISIBLE is set, in
     * which case the archive is left where it is and nothing here tries again later. For id "abc"
     * the source is PATH_PREFIX/abc.zip and the destination is PATH_PREFIX/abc.
     */
    private void unzipInteractLesson(String id, String downloadUrl, String fullPath) {
        if (!MainActivity.S_IS_SUB_COURSE_VISIBLE) {
            UnzipManager.getInstance().startUnzip(downloadUrl, id, fullPath, null,
                    getSrcFile(id), getDestFile(id),
                    InteractLessonPresenter.PATH_PREFIX);
        }
    }

    /**
     * Being protected, a subclass can override where the archive is looked for; the default relies
     * on the zip being named after the download id.
     */
    protected File getSrcFile(String id) {
        File downloadFile = new File(InteractLessonPresenter.PATH_PREFIX + File.separator + id + ".zip");
        return downloadFile;
    }

    protected File getDestFile(String id) {
        File dest = new File(InteractLessonPresenter.PATH_PREFIX + File.separator + id);
        return dest;
    }


    /**
     * Counts doReAuth retries. Because it is a field, the count carries over between doReAuth
     * calls on the same presenter.
     */
    private int counter = 0;
    static final int MAX_RETRY_COUNT = 3;

    /**
     * Serializes a WechatSubscribeTemplete with JsonHelper and wraps the result as a JSON request
     * body.
     */
    private RequestBody generateRequestBody(WechatSubscribeTemplete data) {
        String json = JsonHelper.toJson(data);
        RequestBody body = JsonRequestBodies.toJsonBody(json);
        return body;
    }

    /**
     * Asks VersionChecker to classify this launch. The first switch records the install in
     * ReviewPrefs for 4096 and 4097. The second switch resets or advances the review dialog state
     * and chooses the view's start method. Any other type produces no start call at all.
     */
    public void checkVersion() {
        VersionChecker.getInstance().checkVersion(new VersionChecker.VersionListener() {
            @Override
            public void onVersionChecked(int type, int oldVer, int curVer) {
                switch (type) {
                    case 4096:
                    case 4097:
                        ReviewPrefs.onAppInstalled(AppContext.getContext());
                        break;
                }
                switch (type) {
                    case 4096:
                        ReviewDialogManager.getInstance(AppContext.getContext()).resetAfterRate();
                        if (mMainView != null) {
                            mMainView.newStart();
                        }
                        break;
                    case 4097:
                        ReviewDialogManager.getInstance(AppContext.getContext()).resetAfterRate();
                        if (mMainView != null) {
                            mMainView.updateStart();
                        }
                        break;
                    case 4098:
                        ReviewDialogManager.getInstance(AppContext.getContext()).incrementRemindCount();
                        if (mMainView != null) {
                            mMainView.normalStart();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Writes false to the three migration flags synchronously, so they are stored before the
     * method returns.
     */
    public void executeMigration(int oldVer, int newVer) {
        PrefsUtils.putBooleanSync("MIGRATION", false);
        PrefsUtils.putBooleanSync("OFFLINE_MIGRATION", false);
        PrefsUtils.putBooleanSync("USER_INFO_MIGRATION", false);
    }

    /**
     * Starts DownloadService for the APK at upgradeUrl, saving it into the app download directory,
     * which is created first. The _id is the md5 key of the URL, so the same URL always yields the
     * same id. download_type 2 routes the resulting broadcasts to downloadInterface's APK branch.
     * startService can throw, for example when the app may not start services from the background;
     * the exception is logged to CrashReporter and no view callback follows.
     */
    public void doAppUpGrade(String upgradeUrl) {
        final String filePath = StorageUtils.getDownloadDir(AppContext.getContext()).getAbsolutePath();
        FileUtils2.createPath(new File(filePath), true);
        Intent apkDownIntent = new Intent(AppContext.getContext(), DownloadService.class);
        apkDownIntent.setAction(DownloadService.ACTION_DOWNLOAD);
        apkDownIntent.putExtra("type", 6);
        apkDownIntent.putExtra("_id", StringUtils.md5Key(upgradeUrl));
        apkDownIntent.putExtra("url", upgradeUrl);
        apkDownIntent.putExtra("download_type", 2);
        apkDownIntent.putExtra("path", filePath);
        try {
            AppContext.getContext().startService(apkDownIntent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Download progress reaches the view only through the receiver registered here. Calling this
     * twice registers a second receiver and drops the reference to the first.
     */
    public void registerAll() {
        initDownloadReceiver();
    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this must only follow a registerAll.
     */
    public void unRegisterAll() {
        unregisterReceiver();
    }


    private void initDownloadReceiver() {
        mDownloadReceiver = new DownloadReceiver(downloadInterface);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD);
        AppContext.getContext().registerReceiver(mDownloadReceiver, filter);
    }


    private void unregisterReceiver() {
        AppContext.getContext().unregisterReceiver(mDownloadReceiver);
    }

    /**
     * The globe call is made only for a logged-in user; otherwise nothing is requested and no
     * UPDATE_DIALOG entry is added.
     */
    public void requestGlobe() {
        if (UserInfoManager.getInstance().isLoggedIn()) {
            doRequestGlobe();
        }
    }

    private void doRequestGlobe() {
        if (mMainView != null) {
            // Nothing is fetched when there is no view. Adding the subscription to the view's
            // CompositeSubscription lets the view cancel the call.
            mMainView.getSubscriptions().add(ApiClient.getInstance().apiService().fetchGlobe(
                    SdkConfig.PLATFORM, SystemUtils.getVersionCode())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Adds a null UPDATE_DIALOG entry to DialogChain, the same call made
                            // whenever no upgrade prompt is shown.
                            DialogChain.addDialogToChain(null, "UPDATE_DIALOG");
                        }

                        @Override
                        public void onNext(Object o) {
                            onGlobeLoaded((GlobeTemplate) o);
                        }

                        public void onGlobeLoaded(GlobeTemplate globeTemplate) {
                            // A null template or null data ends here, with no DialogChain call;
                            // speakmode is stored only when data is present.
                            if (globeTemplate != null && globeTemplate.data != null) {
                                MyApplication.speakmode = globeTemplate.data.speakmode;
                                handleGlobeResponse(globeTemplate);
                            }
                        }

                    }));
        }
    }

    /**
     * Uses the same pipeline as doRequestGlobe but without platform or version arguments. It does
     * not store speakmode, and it passes a template with null data on to handleGlobeResponse,
     * which then does nothing.
     */
    private void doRequestGlobeAnonymous() {
        if (mMainView != null) {
            mMainView.getSubscriptions().add(ApiClient.getInstance().apiService()
                    .getGlobeAnonymous()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            DialogChain.addDialogToChain(null, "UPDATE_DIALOG");
                        }

                        @Override
                        public void onNext(Object o) {
                            onGlobeLoaded((GlobeTemplate) o);
                        }

                        public void onGlobeLoaded(GlobeTemplate globeTemplate) {
                            if (globeTemplate != null) {
                                handleGlobeResponse(globeTemplate);
                            }
                        }

                    }));
        }
    }


    /**
     * Applies one globe response. For a logged-in user with a user section, the server's b,
     * groups, bind and cts overwrite the cached UserInfoTemplate, which is saved before
     * SourceEvent 4097 tagged "globe" is posted, so subscribers read the updated user. Then, for
     * any non-null data, it runs the upgrade check, updates the recommend red dot and treasure,
     * stores the subscribe template, and posts SourceEvent 4147 and a ClassEvent carrying
     * classicon and cls. A null response, or one that is not a GlobeTemplate, only adds the null
     * UPDATE_DIALOG entry.
     */
    private void handleGlobeResponse(Object response) {
        if (response != null && response instanceof GlobeTemplate) {
            GlobeTemplate globeTemplate = (GlobeTemplate) response;
            if (globeTemplate.data != null) {
                if (UserInfoManager.getInstance().isLoggedIn() && ((GlobeTemplate) response).data.user != null) {
                    UserInfoTemplate curUser = UserInfoManager.getInstance().getUserInfoTemplate();
                    // The junit Assert throws AssertionFailedError if a logged-in user has no
                    // cached template.
                    Assert.assertNotNull(curUser);
                    curUser.data.b = ((GlobeTemplate) response).data.user.b;
                    curUser.data.groups = ((GlobeTemplate) response).data.user.groups;
                    UserInfoTemplate.UserData user = ((GlobeTemplate) response).data.user;
                    if (user != null) {
                        curUser.data.bind = user.bind;
                    }
                    curUser.data.cts = ((GlobeTemplate) response).data.user.cts;

                    UserInfoManager.getInstance().saveTemplate(curUser);
                    SourceEvent event = new SourceEvent(4097);
                    event.setSource("globe");
                    RxBus.getInstance().post(event);
                    // tvlogin, notif and shareprefix are applied only in this logged-in branch; in
                    // any other case the red dot, share prefix and mIsShowTvLogin keep their
                    // previous values.
                    mIsShowTvLogin = ((GlobeTemplate) response).data.tvlogin;
                    boolean notif = ((GlobeTemplate) response).data.notif;
                    if (mMainView != null) {
                        if (notif) {
                            mMainView.showRedDot();
                        } else {
                            mMainView.hideRedDot();
                        }
                        mMainView.setYouzanSharePrefix(((GlobeTemplate) response).data.shareprefix);
                    }
                    // The same shareprefix list goes to both the view and the static
                    // MyApplication.mPrefixUrls.
                    MyApplication.mPrefixUrls = ((GlobeTemplate) response).data.shareprefix;
                }


                handleUpGrade(response);

                boolean recommendNotif = ((GlobeTemplate) response).data.recommendnotif;
                if (mMainView != null) {
                    mMainView.showRecommendRedDot(recommendNotif);
                }


                GlobeTemplate.Treasure treasure = ((GlobeTemplate) response).data.treasure;
                if (mMainView != null) {
                    mMainView.showTreasure(treasure);
                }
                // 微信订阅
                GlobeTemplate.Subscribe subscribe = ((GlobeTemplate) response).data.subscribe;
                // The template is stored before the event is posted, so subscribers to SourceEvent
                // 4147 can already read it.
                WechatSubscribeManager.getInstance().template = subscribe;
                RxBus.getInstance().post(new SourceEvent(4147));

                // 更新课程
                GlobeTemplate.DataPart dataPart = ((GlobeTemplate) response).data;
                RxBus.getInstance().post(new ClassEvent(dataPart.classicon, dataPart.cls));
            }
        } else {
            DialogChain.addDialogToChain(null, "UPDATE_DIALOG");
        }
    }

    /**
     * Compares the server's android_ver with VersionChecker's current version; a null response or
     * null data counts as version 0. For example, with server 120, local 118 and a platform other
     * than "GPM", the first channel's link and the what's-new list go to the view. The "GPM"
     * platform always takes the else branch.
     */
    private void handleUpGrade(Object response) {
        int ver;
        if (response == null) {
            ver = 0;
        } else {
            GlobeTemplate.DataPart data = ((GlobeTemplate) response).data;
            if (data == null) {
                ver = 0;
            } else {
                ver = data.android_ver;
            }
        }

        int localVer = VersionChecker.getInstance().getCurrentVersion();
        if (ver > localVer && !SdkConfig.PLATFORM.equals("GPM")) {
            String downloadUrl = "";
            // Only the first entry of channelUrls is read; an empty list leaves downloadUrl empty.
            for (GlobeTemplate.AllChannelData channel :
                    ((GlobeTemplate) response).data.channelUrls) {
                downloadUrl = channel.chl_download_link;
                break;
            }
            ArrayList<String> whatsNews = ((GlobeTemplate) response).data.android_whatsnew;
            // When the link is empty or the what's-new list is null, neither handleUpdate nor the
            // DialogChain call happens.
            if (mMainView != null && !TextUtils.isEmpty(downloadUrl) && whatsNews != null) {
                mMainView.handleUpdate(downloadUrl, whatsNews);
            }
        } else {
            DialogChain.addDialogToChain(null, "UPDATE_DIALOG");
        }
    }


    /**
     * Returns null when BulkProgressStore yields empty JSON, which reportBulkTrack treats as
     * nothing to send.
     */
    private RequestBody generateBody() {
        String json = BulkProgressStore.getInstance().toJson();
        final RequestBody body = !TextUtils.isEmpty(json) ? JsonRequestBodies.toJsonBody(json) : null;
        return body;
    }

    /**
     * The store is cleared only in onNext, so a failed upload keeps the data for a later call.
     */
    public void reportBulkTrack() {
        final RequestBody body = generateBody();
        if (mMainView != null && body != null) {
            mMainView.getSubscriptions().add(ApiClient.getInstance().apiService().reportBulkTrack(body)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            onReportSuccess((Void) o);
                        }


                        public void onReportSuccess(Void aVoid) {
                            BulkProgressStore.getInstance().clear();
                        }
                    }));
        }
    }


    /**
     * Fetches fresh tokens using the stored user value, the getUserInfoSegP value and the login
     * type. If any of them is empty, it goes straight to letUserManuallyLogin. A successful
     * response replaces the saved UserInfoTemplate.
     */
    public void doReAuth() {
        final String username = UserInfoManager.getInstance().getUValue();
        final String password = UserInfoManager.getInstance().getUserInfoSegP();
        final String type = UserInfoManager.getInstance().getLoginType();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(type)) {
            letUserManuallyLogin();
            return;
        }
        if (mMainView != null) {
            mMainView.getSubscriptions().add(
                    ApiClient.getInstance().apiService().fetchUserTokens(username, password, type)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                // With counter starting at 0, the values 0 to 3 pass the test, so
                                // up to four retries follow the first failure before the fallback
                                // runs.
                                @Override
                                public void onError(Throwable e) {
                                    // retry a few times before asking the user to log in again
                                    if (counter <= MAX_RETRY_COUNT) {
                                        counter++;
                                        doReAuth();
                                    } else {
                                        // The message and the manual login happen only when
                                        // isFastClick(3000) returns false.
                                        if (!mClickManager.isFastClick(3000)) {
                                            SystemMsgService.show("认证失败,请重新登陆");
                                            letUserManuallyLogin();
                                        }
                                    }
                                }

                                @Override
                                public void onNext(Object o) {
                                    onReAuthSuccess((UserInfoTemplate) o);
                                }

                                public void onReAuthSuccess(UserInfoTemplate userInfoTemplate) {
                                    UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                }
                            })
            );
        }
    }

    /**
     * Does nothing, not even logout, when there is no view. Otherwise it shows re_auth_failure,
     * logs out, and restarts MainActivity with CLEAR_TOP and SINGLE_TOP so that an existing
     * instance comes to the front with ARGUMENT_IS_FROM_LOGOUT set. The view's context must be an
     * Activity, because it is cast without a check.
     */
    private void letUserManuallyLogin() {
        if (mMainView != null) {
            SystemMsgService.showResource(R.string.re_auth_failure);
            UserInfoManager.getInstance().logout(AppContext.getContext());
            Activity activity = (Activity) mMainView.getContext();
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ARGUMENT_IS_FROM_LOGOUT", true);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    /**
     * Only the listener field is cleared; removing the receiver registration is left to
     * unRegisterAll.
     */
    public void releaseRef() {
        if (downloadInterface != null) {
            downloadInterface = null;
        }
    }
}
