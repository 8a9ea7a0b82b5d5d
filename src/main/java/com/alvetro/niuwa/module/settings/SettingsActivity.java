/*
 * Hosts the settings pages as fragments in a FrameLayout built in code. onCreate adds the first
 * page chosen by SETTING_TYPE, and pages call switchContent to replace it with the next one. Each
 * switch is added to the back stack, so the back button pops it with the reverse slide animation.
 */
package com.alvetro.niuwa.module.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.module.settings.fragment.SettingMainPageFragment;
import com.alvetro.niuwa.module.settings.fragment.SettingPersonalFragment;

/**
 * Settings screens. SETTING_TYPE 4096 opens the settings page, 4097 the personal settings; a page
 * opens the next one through switchContent, and back returns to it.
 */
public class SettingsActivity extends BaseActivity {

    public static final String KEY_SETTING_TYPE = "SETTING_TYPE";
    public static final int TYPE_SETTING_MAIN = 4096;
    public static final int TYPE_SETTING_PERSONAL = 4097;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.root);
        // The root gets a white background so the area behind the sliding fragments is not
        // transparent.
        root.setBackgroundColor(getResources().getColor(R.color.default_back_ground_white));
        setContentView(root);
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment first;
            String tag;
            // A missing type or any value other than 4097 opens the main page.
            if (getIntent().getIntExtra(KEY_SETTING_TYPE, TYPE_SETTING_MAIN) == TYPE_SETTING_PERSONAL) {
                first = SettingPersonalFragment.findOrCreateFragment(fm);
                tag = SettingPersonalFragment.FRAGMENT_TAG;
            } else {
                first = SettingMainPageFragment.findOrCreateFragment(fm);
                tag = SettingMainPageFragment.FRAGMENT_TAG;
            }
            // Only on a fresh start; after recreation the fragment manager restores the page and
            // its back stack.
            fm.beginTransaction().add(R.id.root, first, tag).commit();
        }
    }

    /**
     * The fragment's canonical class name serves as both its tag and its back-stack entry name.
     * The four animations are enter, exit, pop-enter and pop-exit, so going back slides the other
     * way.
     */
    public void switchContent(Fragment to) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out, R.anim.left_slide_in, R.anim.right_slide_out);
        // A fragment that is already added is ignored, so calling this twice with the same
        // instance does nothing.
        if (!to.isAdded()) {
            fragmentTransaction.replace(R.id.root, to, to.getClass().getCanonicalName());
            fragmentTransaction.addToBackStack(to.getClass().getCanonicalName());
            // commit throws if it is called after the activity's state was saved; the exception is
            // logged and the switch is dropped instead of crashing.
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }
}
