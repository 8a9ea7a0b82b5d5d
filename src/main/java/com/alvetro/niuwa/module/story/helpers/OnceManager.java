/*
 * Records which one-time actions have happened, in the session's SharedPreferences, so that each
 * id yields true, or runs its Runnable, only the first time. Ids are hashed with SHA-1 and
 * prefixed "RO.", which lets countOnces and resetOnces pick these entries out from other
 * preferences. The check-and-mark and peek calls must run on the main thread unless TESTING is
 * set, which keeps the unlocked check-then-write from interleaving.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.content.SharedPreferences;
import android.os.Looper;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class OnceManager {

    // for unit test purposes only; skips the main thread check.
    // don't set this to true except for testing.
    public static boolean TESTING = false;

    private final SharedPreferences mStore;
    private final MyApplication mApplication;

    public OnceManager(MyApplication application) {
        mApplication = application;
        mStore = SessionManager.getStore(application);
    }

    private static String makeKey(String id) {
        // Hashing gives each id a key of one fixed form whatever its length or characters, and the
        // same id always maps to the same key.
        return "RO." + StringHashingHelper.sha1Hash(id);
    }

    public void resetOnces() {
        List<String> keysToRemove = new ArrayList<>();
        // Matching keys are gathered first and then removed through a single editor.
        for (String key : mStore.getAll().keySet()) {
            if (key.startsWith("RO.")) {
                keysToRemove.add(key);
            }
        }
        SharedPreferences.Editor edit = mStore.edit();
        for (String key : keysToRemove) {
            edit.remove(key);
        }
        // commit writes synchronously, so the removals are persisted before resetOnces returns.
        edit.commit();
    }

    public int countOnces() {
        int count = 0;
        for (String key : mStore.getAll().keySet()) {
            if (key.startsWith("RO.")) {
                ++count;
            }
        }
        return count;
    }

    private boolean returnTrueOnce(String id, boolean isForThisSessionOnly) {
        // TESTING bypasses this check so that unit tests can call it off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper() && !TESTING) {
            throw new RuntimeException("runOnce should only be called on the main thread.");
        }

        String prefsKey = makeKey(id);

        // Presence alone marks an id as used; the stored true value is never read.
        if (mStore.contains(prefsKey)) {
            // it's already there
            return false;
        } else {
            SharedPreferences.Editor edit = mStore.edit();
            edit.putBoolean(prefsKey, true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so an immediate second call already sees the key and returns false.
            edit.apply();
            return true;
        }
    }

    public boolean returnTrueOnce(String id) {
        return returnTrueOnce(id, false);
    }

    public boolean returnTrueOnceOnFirstLaunchOnly(String id) {
        return returnTrueOnce(id, true);
    }

    public boolean peekOnce(String id) {
        if (Looper.myLooper() != Looper.getMainLooper() && !TESTING) {
            throw new RuntimeException("peekOnce should only be called on the main thread.");
        }

        String prefsKey = makeKey(id);

        // True while the id is still unused; it records nothing, so a later returnTrueOnce still
        // returns true.
        return !mStore.contains(prefsKey);
    }

    public void runOnce(String id, Runnable runnable) {
        if (returnTrueOnce(id)) {
            runnable.run();
        }
    }

    public void runOnceOnFirstLaunchOnly(String id, Runnable runnable) {
        if (returnTrueOnce(id, true)) {
            runnable.run();
        }
    }
}
