/*
 * Defines how a share runs: bind a model, attach a listener, then call share. share calls prepare,
 * which resolves the share type, fills the link, caption, title and image from the model, and
 * shrinks the image URL. Subclasses set platform and shareParams in their constructors, extend
 * prepare to copy the fields into the params, and send them in share. reportShare and unlockUnit
 * are separate calls that callers make themselves.
 */
package com.alvetro.niuwa.logic.share.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.JsonObject;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.UnitUnlockEntity;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.share.ShareTextBuilder;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.logic.share.tracking.ShareTracker;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * build, config and do share action.
 */
public abstract class ShareTask {
    /**
     * This must be bound before share or reportShare; every resolver reads it without a null
     * check.
     */
    protected ShareMode shareMode;
    protected String summary;
    protected String title;
    protected String text; //not used for sina weibo

    protected String imageUrl;
    protected String url;
    protected Platform platform;
    protected Platform.ShareParams shareParams;

    protected int shareType;

    public ShareMode getShareMode() {
        return shareMode;
    }

    public ShareTask bindModel(ShareMode shareMode) {
        this.shareMode = shareMode;
        return this;
    }

    /**
     * The type starts as SHARE_WEBPAGE, so unlisted types such as -1, 6 or 12 also share as web
     * pages; only type 2 becomes SHARE_VIDEO.
     */
    protected void resolveShareType() {
        shareType = Platform.SHARE_WEBPAGE;
        switch (shareMode.getType()) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
                shareType = Platform.SHARE_WEBPAGE;
                break;
            case 2:
                shareType = Platform.SHARE_VIDEO;
                break;
        }
    }

    /**
     * The order matters: fillFields needs nothing from resizeImageUrl, but resizeImageUrl rewrites
     * the imageUrl that fillFields has just chosen.
     */
    protected void prepare() {
        resolveShareType();
        fillFields();
        resizeImageUrl();
    }

    public void share() {
        prepare();
    }

    protected void fillFields() {
        //合并全路径分享
        if (TextUtils.isEmpty(shareMode.getDirectShareUrl())) {
            imageUrl = shareMode.getThumb();
            url = ShareUrls.buildShareUrl(shareMode.getType(), shareMode.getProductId(), shareMode.getUnitId());
            text = resolveText();
        } else {
            imageUrl = shareMode.getDirectShareThumb();
            url = shareMode.getDirectShareUrl();
            text = shareMode.getSummary();
        }
        title = resolveTitle();
        summary = shareMode.getSummary();
    }

    /**
     * Type -1 gives the summary, or "" if it is null. Types 6 and 9 give the summary cut to 60
     * characters, so 75 characters keep the first 60, and a null or empty summary gives "". All
     * other types use ShareTextBuilder.
     */
    private String resolveText() {
        String text;
        switch (shareMode.getType()) {
            case -1:
                String end = "";
                text = shareMode.getSummary() != null ? shareMode.getSummary() : end;
                break;
            case 6:
            case 9:
                text = shareMode.getSummary();

                if (TextUtils.isEmpty(text)) {
                    text = "";
                    break;
                }

                int count = text.length();
                if (count > 60) {
                    text = text.substring(0, 60);
                }
                break;
            default:
                text = ShareTextBuilder.buildShareText(
                        shareMode.getTitle(), shareMode.getSummary(),
                        url, shareMode.getType(), shareMode.getPlatform());
                break;
        }
        return text;
    }

    /**
     * Only type 8 uses the baby nickname, filling bookFinishedTitle with the nickname, then the
     * model title. Types 6 and 12 use ShareTextBuilder, and other types keep the model title.
     */
    private String resolveTitle() {
        String babyName = UserInfoManager.getInstance().getChosenBabyNick();
        String title;
        switch (shareMode.getType()) {
            case 6:
            case 12:
                title = ShareTextBuilder.buildShareText(shareMode.getTitle(),
                        shareMode.getSummary(), url,
                        shareMode.getType(), shareMode.getPlatform());
                break;
            case 8:
                title = String.format(WebUrls.bookFinishedTitle, babyName, shareMode.getTitle());
                break;
            default:
                title = shareMode.getTitle();
                break;
        }
        return title;
    }

    /**
     * Only URLs containing "qiniu" change. "a.jpg" gets "?imageMogr2/thumbnail/100x100" appended,
     * "a.jpg?v=1" gets "&imageMogr2/thumbnail/100x100", and an existing "thumbnail/300x200"
     * becomes 100x100.
     */
    protected void resizeImageUrl() {
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("qiniu")) {
            String regex = "imageMogr2/thumbnail/[0-9]+x[0-9]+";
            String replace_str = "imageMogr2/thumbnail/100x100";
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("qiniu")) {
                if (imageUrl.indexOf("imageMogr2/thumbnail/") == -1) {
                    imageUrl += imageUrl.contains("?") ? "&imageMogr2/thumbnail/100x100"
                            : "?imageMogr2/thumbnail/100x100";
                } else {
                    imageUrl = imageUrl.replaceAll(regex, replace_str);
                }
            }
        }
    }

    /**
     * This needs a non-null shareParams. With no image URL, the bundled logo is decoded and sent
     * as bitmap data.
     */
    protected void attachImage() {
        if (TextUtils.isEmpty(imageUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                    R.drawable.shared_logo);
            shareParams.setImageData(bitmap);
        } else {
            shareParams.setImageUrl(imageUrl);
        }
    }

    public abstract ShareTask setListener(PlatformActionListener listener);

    public void reportShare() {
        ShareTracker.reportShare(shareMode.getProductId(),
                shareMode.getType(), shareMode.getPlatform(), shareMode.getCategory(),
                shareMode.getAge(), shareMode.getTitle(),shareMode.getShareSource());
    }

    /**
     * Does nothing without a chosen baby id. Otherwise it posts the unlock request on the io
     * scheduler. On the main thread, the first response unsubscribes and posts a UnitEvent on the
     * bus.
     */
    public void unlockUnit() {
        String babyId = UserInfoManager.getInstance().getChosenBabyId();
        if (!TextUtils.isEmpty(babyId)){
            final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
            String content = JsonHelper.toJson(new UnitUnlockEntity(babyId));
            RequestBody reuqestBody = JsonRequestBodies.toJsonBody(content);
            subscriptions.add(
                    ApiClient.getInstance().apiService().unlockUnit(reuqestBody)
                            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<JsonObject>() {
                                @Override
                                public void onCompleted() {

                                }
                                @Override
                                public void onError(Throwable e) {

                                }
                                @Override
                                public void onNext(JsonObject unitDataTemplate) {
                                    handleUnlockResponse(unitDataTemplate);
                                }
                                public void handleUnlockResponse(JsonObject unitDataTemplate) {
                                    subscriptions.unsubscribe();
                                    RxBus.getInstance().post(new UnitEvent(4130));
                                }
                            }));
        }
    }
}
