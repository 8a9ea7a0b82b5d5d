/*
 * Reports whether a share attempt opened its dialog or failed.
 */
package com.alvetro.niuwa.logic.share.callback2;

public interface ShareCallback {
    /**
     * 触发分享成功
     */
    void onShareSuccess();

    /**
     * 触发分享失败
     */
    void onShareFailure();
}
