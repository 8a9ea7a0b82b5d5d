/*
 * Builds its layout in code as a single FrameLayout with id R.id.root. WxBindFragment is added
 * into it under its FRAGMENT_TAG.
 */
package com.alvetro.niuwa.module.onboading;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.onboading.fragment.WxBindFragment;

/**
 * Hosts WxBindFragment, which binds WeChat to the account (or a phone number when that WeChat is
 * taken) and finishes this screen when done.
 */
public class WxBindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar returns null when the theme has no action bar, so the check avoids a
        // NullPointerException.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.root);
        setContentView(root);
        // The fragment is added only on a fresh start. After a recreation the fragment manager
        // restores it, and adding it again would stack a second copy in the same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root, new WxBindFragment(), WxBindFragment.FRAGMENT_TAG)
                    .commit();
        }
    }
}
