/*
 * String checks on level codes. isBXMC accepts any non-empty code starting with "B"; the other
 * checks need an exact match, and null returns false.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.text.TextUtils;

public class LvTypeUtil {
    public static boolean isBXMC(String lv) {
        return !TextUtils.isEmpty(lv) && lv.startsWith("B");
    }

    public static boolean isB1MC(String lv) {
        return "B1MC".equals(lv);
    }

    public static boolean isB2MC(String lv) {
        return "B2MC".equals(lv);
    }

    public static boolean isL1PH(String lv) {
        return "L1PH".equals(lv);
    }
}
