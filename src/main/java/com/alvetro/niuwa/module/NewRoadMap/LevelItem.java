/*
 * Turns the server's course-level codes into drawables and display text. An instance is one row of
 * a level list: its code in type, an optional lv set through the chained setLV, and the index of
 * the current row so isCurrent can mark it. The static helpers work on a bare code string.
 * getLevelInfo matches the whole code against LEVEL_NAME, while isMc, isPH and isAgeOverTwoMC only
 * look at how the string starts or ends.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.text.TextUtils;

import com.alvetro.niuwa.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One level of a course line, as the server names it: a stage and a line, e.g. "L1MC" (main
 * course, Level 1), "B1MC" (main course for babies, B1) or "L2PH" (phonics, Level 2). The static
 * helpers read such names.
 */
public class LevelItem {

    /**
     * Matches a whole code: L or B, then one digit, then MC or PH. So "L10MC" and "l1mc" do not
     * match.
     */
    private static final Pattern LEVEL_NAME = Pattern.compile("([LB])(\\d)(MC|PH)");

    public String type;
    public String lv;
    /**
     * Index of the current row, fixed at construction; isCurrent compares an adapter position with
     * it.
     */
    private final int mCurrent;

    /**
     * current is the list index of the level the baby is on.
     */
    public LevelItem(String type, int current) {
        this.type = type;
        mCurrent = current;
    }

    /**
     * Returns this, so a new item can be built and given its lv in one expression.
     */
    public LevelItem setLV(String lv) {
        this.lv = lv;
        return this;
    }

    public boolean isCurrent(int position) {
        return position == mCurrent;
    }

    /**
     * A null type and any code not listed here, including L1PH itself and malformed codes, fall to
     * level_l1ph.
     */
    public int getDrawable() {
        if (type == null) {
            return R.drawable.level_l1ph;
        }
        switch (type) {
            case "B1MC":
                return R.drawable.level_b1mc;
            case "B2MC":
                return R.drawable.level_b2mc;
            case "L1MC":
                return R.drawable.level_l1mc;
            case "L2MC":
                return R.drawable.level_l2mc;
            case "L3MC":
                return R.drawable.level_l3mc;
            case "L4MC":
                return R.drawable.level_l4mc;
            case "L2PH":
                return R.drawable.level_l2ph;
            case "L3PH":
                return R.drawable.level_l3ph;
            case "L4PH":
                return R.drawable.level_l4ph;
            default:
                return R.drawable.level_l1ph;
        }
    }

    /**
     * The line ("MC" or "PH") and the level as shown ("B1", "Level 1" ...) of a level name, or
     * null when the name is not one.
     */
    public static LevelInfo getLevelInfo(String serverLv) {
        if (TextUtils.isEmpty(serverLv)) {
            return null;
        }
        Matcher matcher = LEVEL_NAME.matcher(serverLv);
        if (!matcher.matches()) {
            return null;
        }
        LevelInfo info = new LevelInfo();
        info.type = matcher.group(3);
        // Group 1 picks the label form: "L3MC" gives "Level 3" and "B2MC" gives "B2", and type
        // gets group 3, here "MC".
        info.lv = "L".equals(matcher.group(1)) ? "Level " + matcher.group(2) : "B" + matcher.group(2);
        return info;
    }

    /**
     * True for a main-course level name and for the line name "MC" itself.
     */
    public static boolean isMc(String lv) {
        return lv != null && lv.endsWith(LessonType.MC);
    }

    public static boolean isPH(String lv) {
        return lv != null && lv.endsWith(LessonType.PH);
    }

    public static boolean isB1MC(String lv) {
        return "B1MC".equals(lv);
    }

    public static boolean isB2MC(String lv) {
        return "B2MC".equals(lv);
    }

    /**
     * The main-course levels past the baby stages, L1MC to L4MC.
     */
    public static boolean isAgeOverTwoMC(String lv) {
        // Only the first and last characters are checked, so any string that starts with L and
        // passes isMc is accepted.
        return isMc(lv) && lv.startsWith("L");
    }

    /**
     * Levels shown on NewRoadMapActivity; B1MC and B2MC have screens of their own.
     */
    public static boolean isNewRoadMap(String lv) {
        return isAgeOverTwoMC(lv) || isPH(lv);
    }

    public static class LevelInfo {
        public String type;
        public String lv;
    }
}
