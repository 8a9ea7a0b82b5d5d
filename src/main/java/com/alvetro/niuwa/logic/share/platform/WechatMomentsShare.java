/*
 * Shares to WeChat Moments through ShareSDK, copying the title, caption, link and image that
 * ShareTask prepares into the params. Unlike MomentsShare, it keeps the base fillFields, so a
 * direct share URL is honoured.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 微信朋友圈
 */
public class WechatMomentsShare extends ShareTask {

    public WechatMomentsShare() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(WechatMoments.NAME);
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
        shareParams.setText(text);
        shareParams.setUrl(url);
        // The share type is fixed to a web page here, so the SHARE_VIDEO that resolveShareType
        // picks for type 2 never takes effect.
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
    }
}
