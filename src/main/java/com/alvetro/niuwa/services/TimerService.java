/*
 * Runs a countdown and reports the remaining time once per second to a Messenger supplied by the
 * caller. Each start intent replaces the messenger. A new countdown length is read only when no
 * timer is running; otherwise the running timer restarts from its remaining time.
 */
package com.alvetro.niuwa.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class TimerService extends Service {

    private static final String TAG = TimerService.class.getSimpleName();

    public static final String EXTRA_MILLIS = "BUNDLE_MILLIS";

    private long millisLeft;
    private CountDownTimer countDownTimer;
    private Messenger messenger;

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            messenger = intent.getParcelableExtra("messenger");

            // Restarting keeps millisLeft from the last tick, so a second start request 3 s into a
            // 10 s countdown continues from about 7 s and ignores the new "millis" extra.
            if(countDownTimer != null){
                countDownTimer.cancel();
            }else{
                millisLeft = intent.getLongExtra("millis", 0);
            }

            // A millis of 0, the default when the extra is missing, finishes at once and sends 0.
            countDownTimer = new CountDownTimer(millisLeft, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    millisLeft = millisUntilFinished;
                    sendRemaining(millisLeft);
                }

                @Override
                public void onFinish() {
                    sendRemaining(0);
                    // Clearing the timer lets the next start intent read a fresh "millis" value.
                    countDownTimer = null;
                }
            };
            countDownTimer.start();
        }

        return START_NOT_STICKY;
    }

    private void sendRemaining(long timeInMillis){
        Message m = Message.obtain();
        Bundle bundle = new Bundle();
        // Replies carry the time under EXTRA_MILLIS, while start intents use the "millis" key.
        bundle.putLong(EXTRA_MILLIS, timeInMillis);
        m.setData(bundle);
        try {
            // With no messenger the update is dropped, but the countdown keeps running.
            if(messenger != null){
                messenger.send(m);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }


}
