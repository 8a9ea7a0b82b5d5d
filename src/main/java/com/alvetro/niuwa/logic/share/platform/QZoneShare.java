/*
 * Shares to QQ Zone through ShareSDK using the fields that ShareTask prepares. The constructor
 * creates the params and platform. prepare copies the title, link, caption and image into them,
 * and share sends them.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * QQ空间分享
 */
public class QZoneShare extends ShareTask {

    public QZoneShare() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(QZone.NAME);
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
        // The same link is set both as the title link and as the page URL.
        shareParams.setTitleUrl(url);
        shareParams.setText(text);
        shareParams.setUrl(url);
        shareParams.setShareType(shareType);
    }
}
