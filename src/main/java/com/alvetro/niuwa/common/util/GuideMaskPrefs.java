/*
 * Singleton that reads guide-mask flags from PrefsUtils, where every boolean flag defaults to
 * false if it was never written. shouldShowGuide combines the baby's age from UserInfoManager with
 * two stored values. After clearGuideMask removes the stored guide mask, shouldShowGuide returns
 * false, because the default empty string never equals mask01.
 */
package com.alvetro.niuwa.common.util;

import com.alvetro.niuwa.logic.login.UserInfoManager;

public class GuideMaskPrefs {
   public boolean guideEnabled;
    private static GuideMaskPrefs instance;

    private GuideMaskPrefs() {
    }

    /**
     * Synchronized so that threads calling it at the same time share one instance.
     */
    public static synchronized GuideMaskPrefs getInstance() {
        if (instance == null) {
            instance = new GuideMaskPrefs();
        }
        return instance;
    }

    /**
     * 判断是否显示引导页
     */
    public boolean shouldShowGuide() {
        // Three conditions must all hold: the age check, the stored guide mask being exactly
        // mask01, and the complete-show flag not yet set. Later conditions are read only when the
        // earlier ones pass.
        return UserInfoManager.getInstance().isBabyOlderThanTwo()
                && "mask01".equals(PrefsUtils.getString(PrefsUtils.PrefKeys.prefsGuideMask, ""))
                && !PrefsUtils.getBoolean(PrefsUtils.PrefKeys.prefsHasCompleteShowGuide, false);
    }

    public boolean hasBabyHomeGuideMask() {
        return PrefsUtils.getBoolean(PrefsUtils.PrefKeys.prefsBabyHomeGuideMask, false);
    }

    public boolean hasParentHomeGuideMask() {
        return PrefsUtils.getBoolean(PrefsUtils.PrefKeys.prefsParentHomeGuideMask, false);
    }

    public boolean hasBabyLessonGuideMask() {
        return PrefsUtils.getBoolean(PrefsUtils.PrefKeys.prefsBabyLessonGuideMask, false);
    }

    public boolean hasParentLessonGuideMask() {
        return PrefsUtils.getBoolean(PrefsUtils.PrefKeys.prefsParentLessonGuideMask, false);
    }

    public void clearGuideMask() {
        PrefsUtils.removeKey(PrefsUtils.PrefKeys.prefsGuideMask);
    }

    public boolean hasGuavatarMask() {
        return PrefsUtils.getBoolean(PrefsUtils.PrefKeys.prefsGuavatarMask, false);
    }

}
