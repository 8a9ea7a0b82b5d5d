package com.youzan.androidsdk.basic.web.bridge;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 当WebView调用Native时，提供的执行环境。
 */
public interface BridgeEnv {
    /**
     * @return 当前WebView的实例
     */
    WebView getWebView();

    /**
     * @return 当前WebView所处的Activity实例
     */
    Activity getActivity();
}
