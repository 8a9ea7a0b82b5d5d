/*
 * Keeps one persisted flag saying whether downloads are unlocked, with an in-memory map in front
 * of preferences. loadFromPreferences copies the stored value into the map. isUnlocked reads the
 * map first and otherwise falls back to preferences without caching the result. unlock sets both,
 * so the map answers at once while the asynchronous write completes.
 */
package com.alvetro.niuwa.logic.share.lock;

import com.alvetro.niuwa.common.util.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadLockManager {
    public static final String DOWNLOAD_LOCKER_KEY = "DOWNLOAD_LOCKER";
    private static DownloadLockManager instance = new DownloadLockManager();
    public Map<String, Boolean> lockerCache = new HashMap<>();

    private DownloadLockManager() {

    }

    public static DownloadLockManager getInstance() {
        synchronized (DownloadLockManager.class) {
            if (instance == null) {
                instance = new DownloadLockManager();
            }

            return instance;
        }
    }

    public void loadFromPreferences() {
        synchronized (DownloadLockManager.class) {
            boolean locker = PrefsUtils.getBoolean(DOWNLOAD_LOCKER_KEY, false);
            lockerCache.put(DOWNLOAD_LOCKER_KEY, locker);
        }
    }

    public boolean isUnlocked() {
        boolean locker;
        if (lockerCache.containsKey(DOWNLOAD_LOCKER_KEY)) {
            locker = lockerCache.get(DOWNLOAD_LOCKER_KEY);
        } else {
            // The default of false means an install that has never unlocked reads as locked.
            locker = PrefsUtils.getBoolean(DOWNLOAD_LOCKER_KEY, false);
        }

        return locker;
    }

    public void unlock() {
        lockerCache.put(DOWNLOAD_LOCKER_KEY, true);
        PrefsUtils.putBooleanAsync(DOWNLOAD_LOCKER_KEY, true);
    }
}
