/*
 * Hosts StudyCourseFragment in root_container as a screen of its own.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;

/**
 * Shows the study course list on its own, for links that open the roadmap from outside the home
 * tabs. The extras are handed to StudyCourseFragment as its arguments; the units it opens go to
 * the same root container. Back in the fragment finishes this screen.
 */
public class StudyCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the tagged fragment, so a new
        // one is added only when none exists.
        if (fm.findFragmentByTag(StudyCourseFragment.FRAGMENT_TAG) == null) {
            StudyCourseFragment fragment = new StudyCourseFragment();
            // Without extras the fragment gets an empty Bundle, so its arguments are never null.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            // The list loads when its enter animation ends, as where the home page opens it.
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out)
                    .add(R.id.root_container, fragment, StudyCourseFragment.FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }
}
