/*
 * An in-app web page that calls pressBack each time the base class reports an overridden URL load,
 * unless the activity is already finishing.
 */
package com.alvetro.niuwa.module.zxing;

import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class ScanInternalWebActivituy extends InternalWebActivity {

    public static final String TAG = ScanInternalWebActivituy.class.getSimpleName();

    @Override
    protected void afterOverrideUrlLoading(String url) {
        if (!this.isFinishing()) {
            //自动结束本页
            this.pressBack();
        }
    }

}
