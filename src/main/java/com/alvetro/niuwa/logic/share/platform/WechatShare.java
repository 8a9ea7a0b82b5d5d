/*
 * Shares to a WeChat chat through ShareSDK. It inherits the base fillFields, including direct
 * share URLs. prepare copies the title, caption, link, resolved share type and image into the
 * params before share sends them.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Wechat share
 */
public class WechatShare extends ShareTask {

    public WechatShare() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(Wechat.NAME);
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
        shareParams.setShareType(shareType);
    }

}
