/*
 * Attaches a WechatShare presenter and registers itself as its listener, so results reach the base
 * handlers.
 */
package com.alvetro.niuwa.logic.share.callback;

import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.logic.share.platform.WechatShare;

public class WechatShareCallback extends ShareCallback {

    @Override
    public void attachModel(ShareMode shareMode) {
        presenter = new WechatShare();
        presenter.bindModel(shareMode).setListener(this);
    }


}
