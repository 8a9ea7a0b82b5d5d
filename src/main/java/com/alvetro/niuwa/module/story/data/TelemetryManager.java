/*
 * Keeps a queue of telemetry events that is saved in the session preferences store under
 * KEY_EVENT_QUEUE, restored at construction and saved again on each send attempt. sendEvent
 * appends an event only when the flavor enables telemetry, then calls trySendEvents. That method
 * takes the head event when the user is authenticated and a network is connected, and otherwise
 * leaves the queue unchanged.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.telemetry.TelemetryEvent;
import com.alvetro.niuwa.module.story.helpers.FlavorHelper;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class TelemetryManager {
    private MyApplication mApplication;
    private Deque<TelemetryEvent> mEvents;

    private boolean mSending;

    public TelemetryManager(MyApplication application) {
        mEvents = new LinkedList<>();
        mApplication = application;
        mSending = false;

        // Restoring before the first send attempt puts saved events into the queue before anything
        // new is added or sent.
        restoreEvents();

        trySendEvents();
    }

    public void sendEvent(TelemetryEvent event) {
        if (FlavorHelper.isTelemetryEnabled()) {
            mEvents.add(event);
            trySendEvents();
        }
    }

    private boolean canSendEvents() {
        // First off, if there is no auth token, we can't send events
        if (!mApplication.getAuthenticationManager().isAuthenticated()) {
            return false;
        }

        // Next, if don't have network, we can't send events
        ConnectivityManager cm =
                (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no default network exists, so the null check must
        // come before isConnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            return false;
        }

        // Finally, return true
        return true;
    }


    public void trySendEvents() {
        if (isSending()) {
            // Sending goes on regardless of a send in progress
        }
        setSending(true);
        // Saving happens before the head event is removed, so the stored queue still holds that
        // event until the next attempt saves again.
        saveEvents();
        if (mEvents.size() > 0) {
            if (canSendEvents()) {
                // Fetch the first event from the linked list
                TelemetryEvent event = mEvents.remove();

                sendEventNow(event);
            } else {
                setSending(false);
            }
        } else {
            setSending(false);
        }
    }

    private void sendEventNow(final TelemetryEvent event) {
    }

    private void saveEvents() {
        SharedPreferences prefs = SessionManager.getStore(mApplication);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SessionManager.KEY_EVENT_QUEUE, TelemetryEvent.stringify(mEvents));
        editor.apply();
    }

    private void restoreEvents() {
        SharedPreferences prefs = SessionManager.getStore(mApplication);
        String savedEvents = prefs.getString(SessionManager.KEY_EVENT_QUEUE, "");
        List<TelemetryEvent> events = TelemetryEvent.unstringify(savedEvents);

        mEvents.addAll(events);
    }


    public boolean isSending() {
        return mSending;
    }

    public void setSending(boolean mSending) {
        this.mSending = mSending;
    }
}
