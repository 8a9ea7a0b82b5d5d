/*
 * Shares to Weibo and shows a toast before the base handling runs: a success message on completion
 * and a failure message on error. Cancel is not overridden, so it shows no toast.
 */
package com.alvetro.niuwa.logic.share.callback;

import cn.sharesdk.framework.Platform;

import com.alvetro.niuwa.logic.share.model.ShareMode;
import com.alvetro.niuwa.logic.share.platform.WeiboShare;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;

public class ToastShareCallback extends ShareCallback {

    @Override
    public void attachModel(ShareMode shareMode) {
        presenter = new WeiboShare();
        presenter.bindModel(shareMode).setListener(this);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        SystemMsgService.show("分享成功");
        // The toast comes first, then reporting, unlocking and the listener run in the base class.
        super.onComplete(platform, i, hashMap);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        SystemMsgService.show("分享失败");
        super.onError(platform, i, throwable);
    }
}
