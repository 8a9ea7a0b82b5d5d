/*
 * Attaches a QqShare presenter and registers itself as its listener, so results reach the base
 * handlers.
 */
package com.alvetro.niuwa.logic.share.callback;

import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.logic.share.platform.QqShare;

public class QqShareCallback extends ShareCallback {

    @Override
    public void attachModel(ShareMode shareMode) {
        presenter = new QqShare();
        presenter.bindModel(shareMode).setListener(this);
    }

}
