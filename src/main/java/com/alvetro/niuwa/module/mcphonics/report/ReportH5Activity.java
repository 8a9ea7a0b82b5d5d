/*
 * Subclass of InternalWebActivity that adds no behavior: its constructor is empty and its
 * configuration-change override only calls the parent.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.content.res.Configuration;

import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class ReportH5Activity extends InternalWebActivity {

    public ReportH5Activity() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
