/*
 * Pops the top back-stack entry of the fragment's manager at once, but only when an entry exists.
 * Any exception from the pop goes to CrashReporter instead of propagating.
 */
package com.alvetro.niuwa.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtils {

    public static void popBackStack(Fragment fragment) {
        final FragmentManager fragmentManager = fragment.getFragmentManager();
        final int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            try {
                fragmentManager.popBackStackImmediate();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

}
