/*
 * Notice dialog showing the network_change_to_offline string, with its layout, sizing and buttons
 * coming from BaseNoticeDialog. getInstance and showDialog share the canonical-name tag, so a
 * shown dialog is found and reused.
 */
package com.alvetro.niuwa.common.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alvetro.niuwa.R;

public class OfflineNoticeDialog extends BaseNoticeDialog {

    private static final String CANONICAL_NAME = OfflineNoticeDialog.class.getCanonicalName();


    public static OfflineNoticeDialog getInstance(FragmentManager fm) {
        OfflineNoticeDialog fragment = (OfflineNoticeDialog) fm.findFragmentByTag(CANONICAL_NAME);
        if (null == fragment) {
            fragment = new OfflineNoticeDialog();
        }
        return fragment;
    }

    @Override
    public void showDialog(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // showing is set only after the commit call returns, so if beginTransaction or the add
            // throws, a later call can try again.
            if (!showing && !isAdded()) {
                ft.add(this, CANONICAL_NAME);
                ft.commitAllowingStateLoss();
                showing = true;
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected int getMessageText() {
        return R.string.network_change_to_offline;
    }
}
