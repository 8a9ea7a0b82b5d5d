/*
 * Activity that hosts the baby-sync dialog: on create it sets its layout and shows the dialog
 * fragment obtained through findOrCreateFragment from its fragment manager.
 */
package com.alvetro.niuwa.module.transition;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.settings.fragment.BabySyncDialogFragment;

public class IndependentDialogActivity extends BaseActivity {

    private BabySyncDialogFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_layout);
        FragmentManager manager = getSupportFragmentManager();
        fragment = BabySyncDialogFragment.findOrCreateFragment(manager);
        fragment.show(manager);
    }
}
