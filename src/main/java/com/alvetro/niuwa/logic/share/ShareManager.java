/*
 * Package-private singleton that turns share arguments into a ShareMode model, picks a
 * ShareCallback for the target, attaches the model and starts loadData. Every share call replaces
 * currentHandler, and setShareSuccessListener acts on whichever handler is current. A listener
 * therefore has to be set after the share call it belongs to.
 */
package com.alvetro.niuwa.logic.share;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.share.callback.CheckedShareCallback;
import com.alvetro.niuwa.logic.share.callback.WechatMomentsShareCallback;
import com.alvetro.niuwa.logic.share.callback.QqShareCallback;
import com.alvetro.niuwa.logic.share.callback.QZoneShareCallback;
import com.alvetro.niuwa.logic.share.callback.ShareCallback;
import com.alvetro.niuwa.logic.share.callback.SkipShareCallback;
import com.alvetro.niuwa.logic.share.callback.ToastShareCallback;
import com.alvetro.niuwa.logic.share.callback.WechatShareCallback;
import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;

class ShareManager {

    /**
     * The handler from the latest share call. It is null before any call, or when the last
     * platform id was not recognised.
     */
    private ShareCallback currentHandler;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation ensures only one instance is made, even across threads.
     */
    private static class ShareManagerHolder {
        public static ShareManager INSTANCE = new ShareManager();
    }

    private ShareManager() {

    }

    public static ShareManager getInstance() {
        return ShareManagerHolder.INSTANCE;
    }

    public void shareViral(final String title, final String mAbst, final String thmbUrl, final String mPid, final int mType, int viralType) {

        ShareMode model = new ShareMode();
        model.setTitle(title).setSummary(mAbst).setThumb(thmbUrl)
                .setProductId(mPid).setType(mType).setViralType(viralType);

        // createViralHandler always returns a new object, so the null check below is always true
        // on this path.
        currentHandler = createViralHandler();
        if (currentHandler != null) {
            currentHandler.attachModel(model);
            currentHandler.loadData();
        }
    }

    public void shareToPlatform(int platform, final String title, final String mAbst, final String thmbUrl,
                                final String mPid, final int mType,
                                final String cat, final String age,
                                String thmbUrl2, String pageUrl, String source,
                                String unitId) {
        ShareMode model = new ShareMode();
        model.setTitle(title).setSummary(mAbst).setThumb(thmbUrl).setProductId(mPid)
                .setType(mType).setPlatform(platform)
                .setAge(age).setCategory(cat)
                .setDirectShareThumb(thmbUrl2).setDirectShareUrl(pageUrl).setShareSource(source)
                .setUnitId(unitId);

        // The switch is on view resource ids. Both moments ids share one handler, weibo uses
        // ToastShareCallback, and the browser option uses SkipShareCallback. An unknown id sets
        // the handler to null, which clears the previous one, so nothing loads.
        switch (platform) {
            case R.id.share_to_wechat:
                currentHandler = createWechatHandler();
                break;
            case R.id.share_to_pengyouquan:
            case R.id.share_to_single_pengyouquan:
                currentHandler = createMomentsHandler();
                break;
            case R.id.share_to_qq:
                currentHandler = createQqHandler();
                break;
            case R.id.share_to_qzone:
                currentHandler = createQzoneHandler();
                break;
            case R.id.share_to_weibo:
                currentHandler = createWeiboHandler();
                break;
            case R.id.outer_browser_open:
                currentHandler = createBrowserHandler();
                break;
            default:
                currentHandler = null;
                break;
        }

        // The model is attached before loadData starts. Any listener is attached afterwards
        // through setShareSuccessListener, after loading has already begun.
        if (currentHandler != null) {
            currentHandler.attachModel(model);
            currentHandler.loadData();
        }
    }


    private ShareCallback createWechatHandler() {
        return new WechatShareCallback();
    }

    private ShareCallback createMomentsHandler() {
        return new WechatMomentsShareCallback();
    }

    private ShareCallback createQqHandler() {
        return new QqShareCallback();
    }

    private ShareCallback createQzoneHandler() {
        return new QZoneShareCallback();
    }

    private ShareCallback createWeiboHandler() {
        return new ToastShareCallback();
    }

    private ShareCallback createBrowserHandler() {
        return new SkipShareCallback();
    }

    private ShareCallback createViralHandler() {
        return new CheckedShareCallback();
    }

    /**
     * Does nothing when there is no current handler, so the listener is silently dropped.
     */
    public void setShareSuccessListener(ShareSuccessListener listener) {
        if (currentHandler != null) {
            currentHandler.setListener(listener);
        }
    }
}
