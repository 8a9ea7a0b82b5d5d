/*
 * Shares a link without becoming its listener, so loadData calls onComplete itself right after
 * starting the share.
 */
package com.alvetro.niuwa.logic.share.callback;

import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.logic.share.platform.LinkShare;

public class SkipShareCallback extends ShareCallback {

  @Override
  public void loadData() {
    super.loadData();
    onComplete(null, 0, null);
  }

  @Override
  public void attachModel(ShareMode shareMode) {
    presenter = new LinkShare();
    presenter.bindModel(shareMode);
  }

}
