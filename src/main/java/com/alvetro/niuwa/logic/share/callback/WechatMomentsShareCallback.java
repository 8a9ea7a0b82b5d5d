/*
 * Attaches a WechatMomentsShare presenter and registers itself as its listener, so results reach
 * the base handlers.
 */
package com.alvetro.niuwa.logic.share.callback;

import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.logic.share.platform.WechatMomentsShare;

public class WechatMomentsShareCallback extends ShareCallback {

    @Override
    public void attachModel(ShareMode shareMode) {
        presenter = new WechatMomentsShare();
        presenter.bindModel(shareMode).setListener(this);
    }


}
