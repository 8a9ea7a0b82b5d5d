/*
 * Shares to WeChat Moments through MomentsShare, but only starts the share when the install
 * checker reports WeChat installed. Otherwise loadData does nothing and no callback fires.
 */
package com.alvetro.niuwa.logic.share.callback;

import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.logic.share.platform.MomentsShare;

public class CheckedShareCallback extends ShareCallback {

  @Override
  public void loadData() {
    if (AppInstallChecker.getInstance().isWeChatInstalled()) {
      super.loadData();
    }
  }


  @Override
  public void attachModel(ShareMode shareMode) {
    presenter = new MomentsShare();
    presenter.bindModel(shareMode).setListener(this);
  }

}
