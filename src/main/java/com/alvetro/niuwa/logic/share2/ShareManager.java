/*
 * Singleton that opens ShareDialogFragment2 with share data and reports the outcome through one
 * stored ShareCallback. shareLoggedInUser fetches the chosen baby's share info on an io thread and
 * shows the dialog on the main thread, while promptDownloadShare and share build the data locally.
 * Each path that shows the dialog first hands it the stored action listener and then calls
 * onShareSuccess. The dialog helpers call onShareFailure when they cannot show it. Callback and
 * listener are plain fields, so set them before starting a share; a later setter replaces them for
 * every caller.
 */
package com.alvetro.niuwa.logic.share2;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.Callback;
import com.alvetro.niuwa.common.dialog.ShareDialogFragment2;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.share.callback2.ShareCallback;
import com.alvetro.niuwa.logic.share.lock.DownloadLockManager;

import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ShareManager {

    public static final int SHARE_TYPE_NONE = 0;
    public static final int SHARE_TYPE_AUDIO = 1;
    public static final int SHARE_TYPE_VIDEO = 2;
    public static final int SHARE_TYPE_DOWNLOAD = 3;
    public static final int SHARE_TYPE_POST = 4;

    private static ShareManager instance = new ShareManager();
    private CompositeSubscription subscription;
    private ShareCallback callback;
    /**
     * Holds the last dialog obtained from ShareDialogFragment2.getInstance; each show path
     * overwrites it.
     */
    private ShareDialogFragment2 shareDialog;
    private Callback shareActionListener;

    private ShareManager() {

    }

    public static ShareManager getInstance() {
        synchronized (ShareManager.class) {
            if (instance == null) {
                instance = new ShareManager();
            }

            return instance;
        }
    }

    /**
     * Passes the field through RxUtils.ensureSubscriber and stores the result, so requests are
     * added to whatever composite that call returns.
     */
    private CompositeSubscription getSubscription() {
        subscription = RxUtils.ensureSubscriber(subscription);
        return subscription;
    }

    public void shareLoggedInUser(FragmentManager fragmentManager) {
        // With no chosen baby id, nothing is requested and neither callback method fires.
        String bid = UserInfoManager.getInstance().getChosenBabyId();

        if (!TextUtils.isEmpty(bid)) {
            getSubscription().add(ApiClient.getInstance().apiService().getShareInfo(bid)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            // On completion the whole shared composite is unsubscribed, not just
                            // this request.
                            RxUtils.unsubscribeSafely(subscription);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A request error reports failure only when a callback has been set.
                            if (callback != null) {
                                callback.onShareFailure();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            // The Subscriber is raw, so each emitted item is cast to
                            // ShareInfoTemplate here.
                            handleShareInfo((ShareInfoTemplate) o);
                        }

                        private void handleShareInfo(ShareInfoTemplate shareInfo) {
                            if (shareInfo != null) {
                                // Info with no data part, or with an empty uuid, counts as a
                                // failure; only a non-empty uuid reaches showShareDialog.
                                if (shareInfo.data == null || TextUtils.isEmpty(shareInfo.data.uuid)) {
                                    callback.onShareFailure();
                                } else {
                                    showShareDialog(shareInfo, fragmentManager);
                                }
                            } else {
                                callback.onShareFailure();
                            }
                        }
                    }));
        }
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setShareActionListener(Callback shareActionListener) {
        this.shareActionListener = shareActionListener;
    }

    /**
     * Shares the server template unchanged with share type 0, which is SHARE_TYPE_NONE. A null
     * fragment manager or a null dialog instance ends in onShareFailure.
     */
    private void showShareDialog(ShareInfoTemplate shareInfo, FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            shareDialog = ShareDialogFragment2.getInstance(fragmentManager);
            if (shareDialog != null) {
                shareDialog.setCallback(shareActionListener);
                shareDialog.setShareData(shareInfo, 0);
                shareDialog.show(fragmentManager);
                if (callback != null) callback.onShareSuccess();
                return;
            }
        }

        if (callback != null) callback.onShareFailure();
    }

    /**
     * Returns whether the caller should download now. It returns false only when no offline audio
     * is active, downloads are still locked and WeChat is installed; in that case the share dialog
     * is shown instead. Example: zero offline audios, locked, WeChat installed gives false; the
     * same without WeChat gives true, so the download goes ahead with no prompt.
     */
    public boolean promptDownloadShare(SingleAudioData item, FragmentManager fm) {
        boolean goForDownload = true;
        //if available offline audios > 0, just download
        int audios = MediaDao.countOfflineAudioActive();
        if (audios == 0) {
            boolean unlockedForever = DownloadLockManager.getInstance().isUnlocked();
            if (!unlockedForever) {
                //check if weChat installed
                boolean wechatInstalled = AppInstallChecker.getInstance().isWeChatInstalled();

                if (!unlockedForever && wechatInstalled) {
                    //show share dialog
                    showDownloadShare(item, fm);
                    goForDownload = false;
                }
            }
        }

        return goForDownload;
    }

    private void showDownloadShare(SingleAudioData item, FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            shareDialog = ShareDialogFragment2.getInstance(fragmentManager);
            if (shareDialog != null) {
                shareDialog.setCallback(shareActionListener);

                // Local template with an empty uuid and target and the audio item as extra.
                ShareInfoTemplate shareInfo = new ShareInfoTemplate();
                shareInfo.data = new ShareInfoTemplate.DataPart();
                shareInfo.data.uuid = "";
                shareInfo.data.extra = item;
                shareInfo.data.target = "";
                // The image comes from the audio's meta, so item and item.meta must be non-null
                // here.
                shareInfo.data.img = item.meta.img;
                shareInfo.data.text = AppContext.getContext().getString(R.string.viral_popups_download);
                shareInfo.data.button = AppContext.getContext().getString(R.string.share_now);

                shareDialog.setShareData(shareInfo, SHARE_TYPE_DOWNLOAD);
                shareDialog.show(fragmentManager);
                if (callback != null) callback.onShareSuccess();
                return;
            }
        }

        if (callback != null) callback.onShareFailure();
    }

    /**
     * @param ShareObject 分享的内容对象（Audio or Video or Post）
     * @param shareType   1-audio; 2-video: 4-post
     */
    public void share(Object ShareObject, int shareType, FragmentManager fragmentManager) {
        // Builds a local template like showDownloadShare, but with an empty image and with the
        // text chosen by shareType. Types 0 and 3, or any other value, fall to default and leave
        // text at DataPart's default. The button text is set in every case.
        if (fragmentManager != null) {
            shareDialog = ShareDialogFragment2.getInstance(fragmentManager);
            if (shareDialog != null) {
                shareDialog.setCallback(shareActionListener);

                ShareInfoTemplate shareInfo = new ShareInfoTemplate();
                shareInfo.data = new ShareInfoTemplate.DataPart();
                shareInfo.data.uuid = "";
                shareInfo.data.extra = ShareObject;
                shareInfo.data.target = "";
                shareInfo.data.img = "";

                switch (shareType) {
                    case SHARE_TYPE_AUDIO:
                        shareInfo.data.text = AppContext.getContext().getString(R.string.viral_popups_audio_fav);
                        break;
                    case SHARE_TYPE_VIDEO:
                        shareInfo.data.text = AppContext.getContext().getString(R.string.viral_popups_video_fav);
                        break;
                    case SHARE_TYPE_POST:
                        shareInfo.data.text = AppContext.getContext().getString(R.string.viral_popups_post_fav);
                        break;
                    default:
                        break;
                }
                shareInfo.data.button = AppContext.getContext().getString(R.string.share_now);

                shareDialog.setShareData(shareInfo, shareType);
                shareDialog.show(fragmentManager);
                if (callback != null) callback.onShareSuccess();
                return;
            }
        }

        if (callback != null) callback.onShareFailure();
    }
}
