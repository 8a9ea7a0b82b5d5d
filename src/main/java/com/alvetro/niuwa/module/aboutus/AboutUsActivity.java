/*
 * Shows the about screen with a custom action bar title, the app version and a button that opens
 * the terms page in the in-app web view. One onClick handles both the back icon and that button,
 * telling them apart by view id.
 */
package com.alvetro.niuwa.module.aboutus;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

/**
 * About page: the app's name and version, and the terms of service.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Inflated without a parent; it becomes the action bar's custom view, replacing the home
        // icon and title that are hidden below.
        View titleView = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(titleView);
        titleView.findViewById(R.id.action_back).setOnClickListener(this);
        // The shared title layout's perform action is not used on this screen, so it is hidden.
        titleView.findViewById(R.id.action_perform).setVisibility(View.GONE);
        ((TextView) titleView.findViewById(R.id.title_tv)).setText(R.string.about_us);

        ((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.about_us_version, SystemUtils.getVersionName()));
        findViewById(R.id.term_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // Goes through onBackPressed so the back icon gets the same slide transition as
                // the system back key.
                onBackPressed();
                break;
            case R.id.term_btn:
                Intent intent = new Intent(this, InternalWebActivity.class);
                intent.putExtra(InternalWebActivity.KEY_URL, "https://app.example/terms.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed(), which finishes the activity; the transition applies
        // to that finish.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
