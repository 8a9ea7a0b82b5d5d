/*
 * Shares to Sina Weibo through ShareSDK. It uses the base field preparation but sends the model
 * summary as the body instead of the built caption. It also skips the thumbnail rewrite, so the
 * image URL is passed on unchanged.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * Weibo share
 */
public class WeiboShare extends ShareTask {

    public WeiboShare() {
        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        shareParams = new Platform.ShareParams();
    }

    @Override
    public void share() {
        super.share();
        platform.share(shareParams);
    }

    @Override
    public ShareTask setListener(PlatformActionListener listener) {
        platform.setPlatformActionListener(listener);
        return this;
    }

    @Override
    protected void prepare() {
        super.prepare();
        attachImage();
        shareParams.setTitle(title);
        // No URL param is set, so the post carries a link only if the summary itself contains one.
        shareParams.setText(summary);
        shareParams.setShareType(shareType);
    }

    /**
     * 新浪微博不截取图片
     */
    @Override
    protected void resizeImageUrl() {

    }
}
