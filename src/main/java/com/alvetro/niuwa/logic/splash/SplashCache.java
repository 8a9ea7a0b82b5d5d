/*
 * Caches splash-screen entries. saveSplashList downloads each entry's image at screen size through
 * Glide, writes the entries that succeeded as JSON to the private file "splash", and passes that
 * list to removeStaleSplashRecords. getActiveSplash reads the file back, drops entries outside
 * their time window, over their show count, already clicked or outside the chosen baby's age
 * range, and returns the one with the latest start. recordShown and recordClicked write the
 * per-splash show count and click flag to the database. setScreenSize must supply non-zero
 * dimensions before saveSplashList, or an empty list is saved.
 */
package com.alvetro.niuwa.logic.splash;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.db.AppDatabaseManager;
import com.alvetro.niuwa.logic.db.daometa.SplashInfo;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SplashCache {
    private static final String SPLASH_FILE_NAME = "splash";
    /**
     * These stay zero until setScreenSize is called, and downloadSplashImages does nothing while
     * either one is zero.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void saveSplashList(Context context, List<HomeTemplate.DataBean.Splash> splashList) {
        // FutureTarget.get blocks until each download finishes, so this call suits a background
        // thread.
        List<HomeTemplate.DataBean.Splash> dList = downloadSplashImages(context, splashList);
        // Only entries whose image downloaded are persisted; an entry whose download failed is
        // left out.
        writeFile(context, SPLASH_FILE_NAME, new Gson().toJson(dList));
        AppDatabaseManager.getInstance().removeStaleSplashRecords(dList);
    }

    public static void clearSplashList(Context context) {
        // An empty file makes getActiveSplash return null.
        writeFile(context, SPLASH_FILE_NAME, "");
        AppDatabaseManager.getInstance().clearSplashRecords();
    }

    public static HomeTemplate.DataBean.Splash getActiveSplash(Context context) {
        HomeTemplate.DataBean.Splash tarSplash = null;
        String splashStr = readFile(context, SPLASH_FILE_NAME);
        if (!TextUtils.isEmpty(splashStr)) {
            try {
                List<HomeTemplate.DataBean.Splash> splashList = new Gson().fromJson(splashStr,
                        new TypeToken<List<HomeTemplate.DataBean.Splash>>() {
                        }.getType());
                if (splashList != null && splashList.size() > 0) {
                    List<HomeTemplate.DataBean.Splash> removeList = new ArrayList<HomeTemplate.DataBean.Splash>();
                    for (int i = 0; i < splashList.size(); i++) {
                        HomeTemplate.DataBean.Splash candidate = splashList.get(i);
                        long now = System.currentTimeMillis();
                        // The time window is inclusive at both ends.
                        if (now >= candidate.startts && now <= candidate.endts) {
                            SplashInfo record = AppDatabaseManager.getInstance().getSplashRecord(candidate._id);
                            // Example: a record with 3 shows against showcnt 3 is dropped.
                            if (record != null && record.getTimes() >= candidate.showcnt) {
                                removeList.add(candidate);
                                continue;
                            }
                            if (record != null && record.getClicked()) {
                                removeList.add(candidate);
                                continue;
                            }
                            int age = UserInfoManager.getInstance().getChosenBabyAge();
                            // There is no continue after this check, but removeAll below still
                            // drops the entry.
                            if (age < candidate.startage || age > candidate.endage) {
                                removeList.add(candidate);
                            }
                            // The counts are copied onto the candidate so recordShown and
                            // recordClicked can write back updated values.
                            candidate.showTimes = record == null ? 0 : record.getTimes();
                            candidate.clicked = record == null ? false : record.getClicked();
                        } else {
                            removeList.add(candidate);
                            continue;
                        }
                    }
                    splashList.removeAll(removeList);
                    if (splashList.size() > 0) {
                        // Collections.sort is stable, so entries with equal start times keep their
                        // file order, and index 0 is the latest-starting eligible entry.
                        Collections.sort(splashList, new SplashComparator());
                        return splashList.get(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tarSplash;
    }

    private static List<HomeTemplate.DataBean.Splash> downloadSplashImages(Context context, List<HomeTemplate.DataBean.Splash> splashList) {
        List<HomeTemplate.DataBean.Splash> newList = new ArrayList<HomeTemplate.DataBean.Splash>();
        if (screenWidth != 0 && screenHeight != 0) {
            String suffix = imageSuffix();
            for (HomeTemplate.DataBean.Splash splash : splashList) {
                try {
                    String img = splash.img + suffix;
                    FutureTarget<File> ft = Glide.with(context).load(img).downloadOnly(screenWidth, screenHeight);
                    File file = ft.get();
                    // path points at Glide's local copy of the image, and img is stored with the
                    // density suffix already appended.
                    splash.path = file.getAbsolutePath();
                    splash.img = img;
                    newList.add(splash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return newList;
    }

    private static void writeFile(Context context, String fileName, String content) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);
            osw.write(content);
            osw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(osw);
        }
    }

    private static String readFile(Context context, String fileName) {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder content = new StringBuilder();
        try {
            fis = context.openFileInput(fileName);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            // Lines are joined without separators, which is fine for the single-line JSON Gson
            // writes.
            String readString = br.readLine();
            while (readString != null) {
                content.append(readString);
                readString = br.readLine();
            }
            return content.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(isr);
            IoUtils.closeQuietly(br);
        }
        return null;
    }

    private static String imageSuffix() {
        int dpi = SystemUtils.getDensityDpi();
        String suffix;
        // The suffix follows density: up to 240 gives _h, 241–320 gives _xh, 321–480 gives _xxh,
        // and anything above 480 falls back to _xh.
        if (dpi <= 240) {
            suffix = "_h.png";
        } else if (dpi > 240 && dpi <= 320) {
            suffix = "_xh.png";
        } else if (dpi > 320 && dpi <= 480) {
            suffix = "_xxh.png";
        } else {
            suffix = "_xh.png";
        }
        return suffix;
    }

    public static void recordShown(HomeTemplate.DataBean.Splash splash) {
        if (splash != null) {
            // The count is derived from the value captured in getActiveSplash, for example
            // showTimes 2 is saved as 3.
            AppDatabaseManager.getInstance().saveSplashRecord(new SplashInfo(splash._id, splash.showTimes + 1, splash.clicked));
        }
    }

    public static void recordClicked(HomeTemplate.DataBean.Splash splash) {
        if (splash != null) {
            // The show count is kept and clicked is set, so getActiveSplash skips this entry from
            // then on.
            AppDatabaseManager.getInstance().replaceSplashRecord(new SplashInfo(splash._id, splash.showTimes, true));
        }
    }

    // Orders splashes by start time, latest first.
    private static class SplashComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            HomeTemplate.DataBean.Splash lSplash = (HomeTemplate.DataBean.Splash) lhs;
            HomeTemplate.DataBean.Splash rSplash = (HomeTemplate.DataBean.Splash) rhs;
            return compareSplashes(lSplash, rSplash);
        }

        public int compareSplashes(HomeTemplate.DataBean.Splash lSplash, HomeTemplate.DataBean.Splash rSplash) {
            // Example: startts 100 against 200 returns 1, so the entry starting at 200 sorts
            // first.
            return lSplash.startts < rSplash.startts ? 1 : (lSplash.startts == rSplash.startts ? 0 : -1);
        }
    }
}
