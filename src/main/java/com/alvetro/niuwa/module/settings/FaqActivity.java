/*
 * Opens the FAQ page in the in-app web screen by putting FAQ_URL into the launch intent before the
 * parent screen starts.
 */
package com.alvetro.niuwa.module.settings;

import android.os.Bundle;

import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

/**
 * The questions-and-answers page, shown in the app's web page screen.
 */
public class FaqActivity extends InternalWebActivity {

    public static final String FAQ_URL = WebUrls.baseUrl + WebUrls.appFaqUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A URL supplied by the caller is kept; FAQ_URL is only the fallback, and it is written
        // before super.onCreate runs.
        if (getIntent().getStringExtra(KEY_URL) == null) {
            getIntent().putExtra(KEY_URL, FAQ_URL);
        }
        super.onCreate(savedInstanceState);
    }
}
