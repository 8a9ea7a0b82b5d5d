package com.youzan.androidsdk.basic.web.plugin;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Stand-in for the Youzan SDK's chrome client (see com.youzan.androidsdk.YouzanSDK).
 */
public class ChromeClientWrapper extends WebChromeClient {

    /**
     * The page's file picker; with no picker here the page is answered with no file.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
