/*
 * Notice dialog that shows the audio/video network-change tip, with its layout, sizing and buttons
 * coming from BaseNoticeDialog. getInstance looks the fragment up by the same tag that showDialog
 * adds it under, so both calls share one instance per FragmentManager.
 */
package com.alvetro.niuwa.common.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alvetro.niuwa.R;

public class AudioVideoNetworkDialog extends BaseNoticeDialog {

    private static final String CANONICAL_NAME = AudioVideoNetworkDialog.class.getCanonicalName();


    public static AudioVideoNetworkDialog getInstance(FragmentManager fm) {
        AudioVideoNetworkDialog fragment = (AudioVideoNetworkDialog) fm.findFragmentByTag(CANONICAL_NAME);
        if (null == fragment) {
            fragment = new AudioVideoNetworkDialog();
        }
        return fragment;
    }

    @Override
    public void showDialog(FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // The showing flag covers the gap before the queued add runs, while isAdded is still
            // false. The base class's onDismiss resets it.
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
        return R.string.audio_video_network_state_change_notify_tips;
    }
}
