/*
 * Broadcast receiver whose onReceive is empty, so every broadcast delivered to it is ignored.
 */
package com.alvetro.niuwa.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = new String("LyricVolumeKeyReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
