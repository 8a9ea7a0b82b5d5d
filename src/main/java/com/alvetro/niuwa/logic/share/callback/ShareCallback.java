/*
 * Base listener for share actions. A subclass sets a ShareTask presenter in attachModel, loadData
 * starts the share, and the share SDK reports back through onComplete, onError or onCancel, which
 * forward to an optional ShareSuccessListener.
 */
package com.alvetro.niuwa.logic.share.callback;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.logic.share.platform.ShareTask;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;

import java.util.HashMap;

public abstract class ShareCallback implements PlatformActionListener {

  private static final String TAG = ShareCallback.class.getSimpleName();

  /**
   * Stays null until attachModel runs; until then loadData and onComplete skip it.
   */
  protected ShareTask presenter;
  private ShareSuccessListener listener;

  public void loadData(){
    if (presenter != null){
      presenter.share();
    }
  }

  @Override
  public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
    if (presenter != null){
      // Reporting and unit unlocking both run before the listener hears of completion.
      presenter.reportShare();

      presenter.unlockUnit();
    }

    if (listener != null){
      listener.shareComplete();
    }

  }

  @Override
  public void onError(Platform platform, int i, Throwable throwable) {
    if (listener != null){
      listener.shareError();
    }
  }

  @Override
  public void onCancel(Platform platform, int i) {
    if (listener != null){
      listener.shareCancel();
    }
  }

  public void setListener(ShareSuccessListener listener) {
    this.listener = listener;
  }

  public abstract void attachModel(ShareMode shareMode);

}
