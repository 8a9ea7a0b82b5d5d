package com.youzan.androidsdk.jsbridge;

import android.content.Context;

/**
 * Stand-in for the Youzan SDK's bridge action (see com.youzan.androidsdk.YouzanSDK): what runs
 * when a page calls the method getName() names.
 */
public interface BridgeAction {

    String getName();

    void call(Context context, String data);
}
