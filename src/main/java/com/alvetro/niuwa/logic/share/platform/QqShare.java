/*
 * Shares to QQ through ShareSDK. The base prepare fills the title, caption, link and image, this
 * prepare copies them into the share params, and share hands those params to the QQ platform.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/**
 * QQ share
 */
public class QqShare extends ShareTask {

    public QqShare() {
        platform = ShareSDK.getPlatform(QQ.NAME);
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
        shareParams.setText(text);
        // The same link serves as the title link and as the page URL.
        shareParams.setTitleUrl(url);
        shareParams.setUrl(url);
        shareParams.setShareType(shareType);
    }

}
