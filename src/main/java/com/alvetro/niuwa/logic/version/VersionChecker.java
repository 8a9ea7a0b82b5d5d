/*
 * Compares the version code stored in preferences with the running app's version code and reports
 * first install, upgrade or no change to a listener. init reads both values, and checkVersion
 * calls it lazily when either is missing. On first install or upgrade, the new code and a
 * FIRST_START flag are written asynchronously after the listener runs.
 */
package com.alvetro.niuwa.logic.version;

import android.content.SharedPreferences;

import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;

public class VersionChecker {
    /**
     * Distinct change-type codes passed as the listener's first argument.
     */
    public static final int FIRST_INSTALL = 0x1000;
    public static final int UPGRADE = 0x1001;
    public static final int NO_CHANGE = 0x1002;

    private static final String TAG = VersionChecker.class.getSimpleName();

    private static VersionChecker instance = new VersionChecker();
    private SharedPreferences preferences;
    private int currentVersion;

    private VersionChecker() {

    }

    public static VersionChecker getInstance() {
        synchronized (VersionChecker.class) {
            if (instance == null) {
                instance = new VersionChecker();
            }

            return instance;
        }
    }

    public void init() {
        preferences = PrefsUtils.getPrefs();
        currentVersion = SystemUtils.getVersionCode();
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void checkVersion(VersionListener listener) {
        if (preferences == null || currentVersion == 0) {
            init();
        }

        // A value of -1 marks that no version is stored. Example: stored 5 with current 7 gives
        // UPGRADE(5, 7) and stores 7. Stored 7 or 8 with current 7 gives NO_CHANGE, so a downgrade
        // is reported as no change and the stored value stays as it was.
        int localVer = preferences.getInt("CUR_VER", -1);
        if (localVer == -1) {
            listener.onVersionChecked(FIRST_INSTALL, localVer, currentVersion);
            //update version
            PrefsUtils.putIntAsync("CUR_VER", currentVersion);
            PrefsUtils.putBooleanAsync("FIRST_START", true);
        } else if (localVer < currentVersion) {
            listener.onVersionChecked(UPGRADE, localVer, currentVersion);
            //update version
            PrefsUtils.putIntAsync("CUR_VER", currentVersion);
            PrefsUtils.putBooleanAsync("FIRST_START", true);
        } else {
            listener.onVersionChecked(NO_CHANGE, localVer, currentVersion);
        }
    }

    public interface VersionListener {
        void onVersionChecked(int changeType, int localVersion, int currentVersion);
    }
}
