package com.alvetro.niuwa.logic.playback;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.PrefsUtils;

/**
 * Remembers the last channel id and stores it under the preference key chosen by the subclass.
 */
public abstract class ChannelManagerBase {
    protected String lastChannelId;

    public String getLastChannelId() {
        return lastChannelId;
    }

    protected void restoreLastChannel() {
        lastChannelId = PrefsUtils.getString(getCacheKey(),null);
    }

    public void saveLastChannel() {
        // A null or empty id is not written, so the stored value stays as it was.
        if(!TextUtils.isEmpty(lastChannelId)) {
            PrefsUtils.putStringAsync(getCacheKey(), lastChannelId);
        }
    }

    // child class need to implement this to choose preference key to use
    protected abstract String getCacheKey();

    // child class need to implement this to remove an item from a cached channel
    protected abstract void removeFromChannel(String chnId, String itemId);
}
