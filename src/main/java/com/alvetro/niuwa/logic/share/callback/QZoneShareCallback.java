/*
 * Attaches a QZoneShare presenter and registers itself as its listener, so results reach the base
 * handlers.
 */
package com.alvetro.niuwa.logic.share.callback;

import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.logic.share.platform.QZoneShare;

public class QZoneShareCallback extends ShareCallback {

    @Override
    public void attachModel(ShareMode shareMode) {
        presenter = new QZoneShare();
        presenter.bindModel(shareMode).setListener(this);
    }


}
