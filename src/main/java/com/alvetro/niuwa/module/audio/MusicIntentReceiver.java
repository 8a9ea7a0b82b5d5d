/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.alvetro.niuwa.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
    }
}
