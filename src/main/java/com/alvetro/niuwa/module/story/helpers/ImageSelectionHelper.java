package com.alvetro.niuwa.module.story.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

import org.jetbrains.annotations.Nullable;

/**
 * How it works:
 *
 * {@link #setUpScores(Context)} should be called to set up the scores ready to be used to
 * pick the best image. This API is designed to get the display metrics for the device and
 * convert them into scores for each type of asset. Later, when image selection is required,
 * {@link #getBestAssetName(String)} can be used, which will get the prefix to use, or
 * {@link #chooseBest(String, String, String, String, String, String)} can be used to
 * directly choose the best asset.
 */
public class ImageSelectionHelper {

    private static final String TAG = "ImageSelectionHelper";
    private static int md_ph_score;
    private static int md_7i_score;
    private static int md_pa_score;
    private static int xh_ph_score;
    private static int xh_7i_score;
    private static int xh_pa_score;
    private static boolean isSetUp = false;
    private static String prefix;
    private static boolean isTablet = false;

    public static void setUpScores(Context applicationContext) {
        // tablet detection is based on the smallest screen dimension in dp;
        // the prefix is based on the 640/480/320/small pixel width detection.

        DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
        int bitmapWidth = metrics.widthPixels;
        int bitmapHeight = metrics.heightPixels;

        // The prefix uses the shorter side in raw pixels: 1080 gives "" and 600 gives
        // "small_640_".
        prefix = getPrefixForWidth(Math.min(bitmapWidth, bitmapHeight));

        boolean isTablet7=false, isTabletTen=false, isPhone=false, isBigDensity;

        isBigDensity = metrics.density > 1.1; // if density is between 1.0 and 1.1, consider it normal density

        // Shortest side in dp, truncated: 1200 px at density 2.0 is 600 dp, a 7 inch tablet.
        int sw = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);

        // Because sw is an int, these mean at least 720 dp and at least 600 dp, the same 600 dp
        // phone cut as LayoutHelper.isPhone.
        if (sw > 719) isTabletTen = true; // large tablet
        else if (sw > 599) isTablet7 = true; // 7 inch tablet
        else isPhone = true; // phones are anything with shortest dimension under 600 dp

        isTablet = isTablet7 || isTabletTen;

        setUpScores(isPhone, isTablet7, isTabletTen, isBigDensity);
    }

    /**
     * False until setUpScores(Context) runs; the boolean overload never changes it.
     */
    public static boolean isTablet() {
        return isTablet;
    }

    private static String getPrefixForWidth(int w) {
        // Larger than 640 px gets no prefix; 641 to 640 is impossible, so 600 gives "small_640_"
        // and 320 or less gives "small_320_".
        return w > 640 ? "" : w > 480 ? "small_640_" : w > 320 ? "small_480_" : "small_320_";
    }

    /**
     * Sets only the scores, not the prefix or tablet flag.
     */
    public static void setUpScores(boolean isPhone, boolean isTablet7, boolean isTabletTen, boolean isBigDensity) {
        final int PHONE_BONUS = 3;
        final int LARGE7_SAME_BONUS = 3;
        final int LARGE10_SAME_BONUS = 3;
        final int LARGE7_COMPAT_BONUS = 1;
        final int LARGE10_COMPAT_BONUS = 1;
        final int LARGE7_ANYTHING_MALUS = -1;
        final int LARGE10_ANYTHING_MALUS = -1;
        final int VHIGH_BONUS_SAME_COVERAGE = 4;

        // The density term (plus or minus 4) dominates: the preferred tier scores 3 to 7 and the
        // other -5 to -1, so any available asset of the matching density beats every asset of the
        // other. A phone on a dense screen gets xh_ph 7, xh_7i 5, xh_pa 3, md_ph -1.
        md_ph_score = (isBigDensity ? -VHIGH_BONUS_SAME_COVERAGE : VHIGH_BONUS_SAME_COVERAGE) +
                (isPhone ? PHONE_BONUS : 0) +
                (isTablet7 ? LARGE7_ANYTHING_MALUS : 0) +
                (isTabletTen ? LARGE10_ANYTHING_MALUS : 0);

        md_7i_score = (isBigDensity ? -VHIGH_BONUS_SAME_COVERAGE : VHIGH_BONUS_SAME_COVERAGE) +
                (isPhone ? LARGE7_COMPAT_BONUS : 0) +
                (isTablet7 ? LARGE7_SAME_BONUS : 0) +
                (isTabletTen ? LARGE10_COMPAT_BONUS : 0);

        md_pa_score = (isBigDensity ? -VHIGH_BONUS_SAME_COVERAGE : VHIGH_BONUS_SAME_COVERAGE) +
                (isPhone ? -1 : 0) +
                (isTablet7 ? LARGE7_COMPAT_BONUS : 0) +
                (isTabletTen ? LARGE10_SAME_BONUS : 0);

        xh_ph_score = (isBigDensity ? VHIGH_BONUS_SAME_COVERAGE : -VHIGH_BONUS_SAME_COVERAGE) +
                (isPhone ? PHONE_BONUS : 0) +
                (isTablet7 ? LARGE7_ANYTHING_MALUS : 0) +
                (isTabletTen ? LARGE10_ANYTHING_MALUS : 0);

        xh_7i_score = (isBigDensity ? VHIGH_BONUS_SAME_COVERAGE : -VHIGH_BONUS_SAME_COVERAGE) +
                (isPhone ? LARGE7_COMPAT_BONUS : 0) +
                (isTablet7 ? LARGE7_SAME_BONUS : 0) +
                (isTabletTen ? LARGE10_COMPAT_BONUS : 0);

        xh_pa_score = (isBigDensity ? VHIGH_BONUS_SAME_COVERAGE : -VHIGH_BONUS_SAME_COVERAGE) +
                (isPhone ? -1 : 0) +
                (isTablet7 ? LARGE7_COMPAT_BONUS : 0) +
                (isTabletTen ? LARGE10_SAME_BONUS : 0);

        isSetUp = true;
    }

    @Nullable
    public static String chooseBest(String md_ph,
                                    String md_7i,
                                    String md_pa,
                                    String xh_ph,
                                    String xh_7i,
                                    String xh_pa) {
        // Either setUpScores overload satisfies this check.
        if (!isSetUp) {
            throw new RuntimeException("Cannot choose best image - setUpScores was never called " +
                    "on ImageSelectionHelper.");
        }

        // Null candidates are skipped; returns null only when all six are null. Strict comparison
        // keeps the earlier argument on a tie.
        int maxScore = Integer.MIN_VALUE;
        String maxScoreName = null;

        if (md_ph_score > maxScore && md_ph != null) {
            maxScoreName = md_ph;
            maxScore = md_ph_score;
        }
        if (md_7i_score > maxScore && md_7i != null) {
            maxScoreName = md_7i;
            maxScore = md_7i_score;
        }
        if (md_pa_score > maxScore && md_pa != null) {
            maxScoreName = md_pa;
            maxScore = md_pa_score;
        }
        if (xh_ph_score > maxScore && xh_ph != null) {
            maxScoreName = xh_ph;
            maxScore = xh_ph_score;
        }
        if (xh_7i_score > maxScore && xh_7i != null) {
            maxScoreName = xh_7i;
            maxScore = xh_7i_score;
        }
        // maxScore needs no update after the last candidate.
        if (xh_pa_score > maxScore && xh_pa != null) {
            maxScoreName = xh_pa;
        }

        return maxScoreName;
    }

    public static String getBestAssetName(String plainAssetName) {
        // Before setUpScores(Context) the prefix is null, and string concatenation yields "null"
        // followed by the name.
        return prefix + plainAssetName;
    }

}
