/*
 * Notice dialog that shows the download network-change tip, with its layout, sizing and buttons
 * coming from BaseNoticeDialog. getInstance finds the fragment by the same canonical-name tag that
 * showDialog adds it under, so repeated calls reuse one instance.
 */
package com.alvetro.niuwa.common.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alvetro.niuwa.R;

public class DownloadNetworkDialog extends BaseNoticeDialog {

    private static final String CANONICAL_NAME = DownloadNetworkDialog.class.getCanonicalName();


    public static DownloadNetworkDialog getInstance(FragmentManager fm) {
        DownloadNetworkDialog fragment = (DownloadNetworkDialog) fm.findFragmentByTag(CANONICAL_NAME);
        if (null == fragment) {
            fragment = new DownloadNetworkDialog();
        }
        return fragment;
    }

    @Override
    public void showDialog(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // Skips the add when the dialog is already shown or added, so calling showDialog twice
            // shows only one dialog.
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
        return R.string.download_network_state_change_notify_tips;
    }
}
