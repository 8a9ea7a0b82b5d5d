/*
 * Checks that three version checks in a row report a first install, then no change, then an
 * upgrade once the stored version is set one below the running one. The listener collects the
 * change types in call order for a single comparison at the end.
 */
package com.alvetro.niuwa.logic.version;

import com.alvetro.niuwa.common.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    @Test
    public void aFirstStartAnUnchangedStartAndAnUpgradeAreToldApart() {
        final List<Integer> types = new ArrayList<>();
        VersionChecker.VersionListener listener = new VersionChecker.VersionListener() {
            @Override
            public void onVersionChecked(int changeType, int localVersion, int currentVersion) {
                types.add(changeType);
            }
        };
        // MyApplication.onCreate has set the checker up for this fresh install.
        VersionChecker checker = VersionChecker.getInstance();
        // The first check on a fresh install reports FIRST_INSTALL and leaves the current version
        // stored, so the second check finds them equal.
        checker.checkVersion(listener);
        checker.checkVersion(listener);
        // Storing CUR_VER as current − 1, for example 41 when the app is at 42, makes the stored
        // version look older. The third check then reports UPGRADE.
        PrefsUtils.putIntAsync("CUR_VER", checker.getCurrentVersion() - 1);
        checker.checkVersion(listener);

        assertEquals(Arrays.asList(VersionChecker.FIRST_INSTALL, VersionChecker.NO_CHANGE, VersionChecker.UPGRADE), types);
    }
}
