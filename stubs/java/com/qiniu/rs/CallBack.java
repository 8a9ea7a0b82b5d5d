/*
 * Stand-in for the Qiniu 6.x SDK's CallBack: progress and result of an upload, on the main thread.
 */
package com.qiniu.rs;

public abstract class CallBack {

    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);
}
