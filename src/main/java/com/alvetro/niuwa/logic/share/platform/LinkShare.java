/*
 * Opens the prepared share link in an external browser instead of going through a share SDK.
 * super.share() runs prepare first, so url is filled before the intent is built.
 */
package com.alvetro.niuwa.logic.share.platform;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.PlatformActionListener;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.services.SystemMsgService;

/**
 * share to a link
 */
public class LinkShare extends ShareTask{
    private static final String tag = LinkShare.class.getSimpleName();

    @Override
    public void share() {
        super.share();
        try {
            //url跳转浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The flag is required because the activity is started from the application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        }catch (Exception e){
            SystemMsgService.show("链接打开失败，请确认已安装浏览器");
        }
    }

    /**
     * The listener is discarded, so callers never get success or error callbacks for link shares.
     */
    @Override
    public ShareTask setListener(PlatformActionListener listener) {
        return this;
    }
}
