/*
 * Shows PersonalInfoFragment full screen in a FrameLayout built in code. The fragment takes its
 * parameters from this activity's intent.
 */
package com.alvetro.niuwa.module.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.settings.fragment.PersonalInfoFragment;

/**
 * A user's profile page. PersonalInfoFragment reads KEY_UID and KEY_FROM_AVA_CLICK from this
 * screen's intent.
 */
public class PersonalInfoPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // The container is created in code and given R.id.root so the fragment transaction below
        // can find it.
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.root);
        setContentView(root);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .add(R.id.root, PersonalInfoFragment.findOrCreateFragment(fm), PersonalInfoFragment.FRAGMENT_TAG)
                    .commit();
        }
    }
}
