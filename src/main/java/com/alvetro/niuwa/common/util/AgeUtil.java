package com.alvetro.niuwa.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alvetro.niuwa.logic.login.UserInfoManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * A baby's age from the birthday, and the app's own installs and store pages.
 */
public class AgeUtil {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Whole months from the birthday to now; negative when the birthday is still ahead.
     */
    private static int getAgeInMonths(Date birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return months;
    }

    /**
     * Whole years of age; a birthday still ahead gives a negative value.
     */
    public static int getAgeInYears(Date birthday) {
        int months = getAgeInMonths(birthday);
        return months >= 0 ? months / 12 : -1;
    }

    /**
     * The year of life the baby is in: 1 in the first year, 2 in the second, and 0 before birth.
     */
    public static int getAge(Date birthday) {
        if (birthday.after(new Date())) {
            return 0;
        }
        return getAgeInYears(birthday) + 1;
    }

    /**
     * The chosen baby's age in whole years.
     */
    public static int getAge() {
        return UserInfoManager.getInstance().getChosenBabyAge();
    }

    /**
     * "2岁3个月", "5个月", or "备孕中" before birth.
     */
    public static String formatAge(Date birthday) {
        int months = getAgeInMonths(birthday);
        if (months < 0 || birthday.after(new Date())) {
            return "备孕中";
        }
        int years = months / 12;
        months = months % 12;
        if (years == 0) {
            return months + "个月";
        }
        return months == 0 ? years + "岁" : years + "岁" + months + "个月";
    }

    public static String getAgeLabel(Date birthday) {
        return formatAge(birthday);
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startQuietly(context, intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's page in the store app; nothing happens when no store app is installed.
     */
    public static void openAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startQuietly(context, intent);
    }

    public static void openRatingPage(Context context) {
        openAppStore(context);
    }

    private static void startQuietly(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
