/*
 * Adds HotSubjectFragment once to the root container and gives it the launching intent's extras as
 * its arguments.
 */
package com.alvetro.niuwa.module.hotsubject;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;

/**
 * Shows one hot subject on its own, for links that open it from outside the discovery tab. The
 * extras (channel, title, pic, color) are handed to HotSubjectFragment as its arguments. The
 * fragment's back icon finishes this screen.
 */
public class HotSubjectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment by itself, so a new one is
        // added only when no fragment carries the tag; this keeps a second copy out.
        if (fm.findFragmentByTag(HotSubjectFragment.FRAGMENT_TAG) == null) {
            HotSubjectFragment fragment = HotSubjectFragment.findOrCreateFragment(fm);
            // An empty Bundle is used when the intent has no extras, so the fragment always has
            // arguments.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            fm.beginTransaction()
                    .add(R.id.root_container, fragment, HotSubjectFragment.FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }
}
