/*
 * Collects device, screen, memory, CPU and ROM information, builds HTTP headers, and toggles an
 * activity window between immersive and normal mode. Most methods reach the system through the
 * shared AppContext.getContext() rather than a passed-in Context. getDeviceUuid and logDeviceInfo
 * also push their results into CrashReporter. Failures are usually absorbed into a fallback value,
 * such as -1, 0, null, false or a default string, instead of being thrown. ROM detection reads
 * /system/build.prop or system properties through reflection, while the window helpers write
 * system UI visibility flags on the activity's decor view.
 */
package com.alvetro.niuwa.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.alvetro.niuwa.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

public class SystemUtils {

    private static final String tag = SystemUtils.class.getSimpleName();


    /**
     * Returns a new mutable map on each call, so callers may add their own headers without
     * affecting others.
     */
    public static HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("accept", "*/*");
        headers.put("User-Agent", getUserAgent());
        return headers;
    }

    private static final String userAgentSuffix = "; NiuWa : ";

    public static String getUserAgent() {
        // The result combines the platform's http.agent value, a fixed suffix and the numeric
        // version code, for example a suffix part of "; NiuWa : 42". The whole string is then
        // passed through removeNonLatin1 so it can be used as an HTTP header value.
        String agent = System.getProperty("http.agent") + userAgentSuffix + getVersionCode();
        if (agent == null) {
            agent = "Java" + System.getProperty("java.version") + userAgentSuffix + getVersionCode();
        }
        return StringUtils.removeNonLatin1(agent);
    }


    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }


    /**
     * 获得设备硬件标识
     *
     * @return 设备硬件标识
     */
    public static String getDeviceUuid() {

        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        // Prefixing with an empty string turns a null device id into the literal text "null", so
        // hashCode below never sees null.
        final String tmDevice = "" + tm.getDeviceId();

        final String tmSerial = "" + tm.getSimSerialNumber();

        final String androidId = ""
                + android.provider.Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The Android id hash fills the most significant half of the UUID. The device id hash,
        // shifted into the upper 32 bits and OR-ed with the SIM serial hash, fills the least
        // significant half. The same three inputs therefore always produce the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        String deviceId = deviceUuid.toString();

        // Each call also records the id with the crash reporter under the key "UUID".
        CrashReporter.setString("UUID", deviceId);
        return deviceId;
    }

    /**
     * 随机生成UUID
     *
     * @return 随机字符串
     */
    public static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Returns null for an empty or null package name and when the package is not installed; flag 0
     * requests basic version data only.
     */
    public static PackageInfo getPackageInfo(String pkgName) {
        PackageInfo packInfo = null;
        if (!TextUtils.isEmpty(pkgName)) {
            // 获取packagemanager的实例
            PackageManager packageManager = AppContext.getContext().getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            try {
                packInfo = packageManager.getPackageInfo(pkgName,
                        0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return packInfo;
    }

    /**
     * Returns null when the package information cannot be read.
     */
    public static String getVersionName() {
        String pkgName = AppContext.getContext().getPackageName();
        if (!TextUtils.isEmpty(pkgName)) {
            PackageInfo packInfo = getPackageInfo(pkgName);
            if (packInfo != null) {
                return packInfo.versionName;
            }
        }

        return null;
    }

    /**
     * -1 signals that the version code could not be read; getUserAgent embeds this value as-is.
     */
    public static int getVersionCode() {
        String pkgName = AppContext.getContext().getPackageName();
        if (!TextUtils.isEmpty(pkgName)) {
            PackageInfo packInfo = getPackageInfo(pkgName);
            if (packInfo != null) {
                return packInfo.versionCode;
            }
        }
        return -1;
    }

    /**
     * These metrics come from the application resources, so on many devices they exclude system
     * bars; getRealDisplayMetrics reads the full physical display instead.
     */
    private static DisplayMetrics getDisplayMetrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static DisplayMetrics getRealDisplayMetrics() {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics exists only from API 17. Older devices fall back to getMetrics, which can
        // report a smaller area than the physical screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    public static int getRealScreenHeight() {
        return getRealDisplayMetrics().heightPixels;
    }

    public static int getRealScreenWidth() {
        return getRealDisplayMetrics().widthPixels;
    }

    /**
     * Looks up the platform dimension by name in the "android" package and returns 0 when the ROM
     * does not define it.
     */
    public static int getNavigationBarHeight() {
        Resources resources = AppContext.getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Subtracts the navigation bar height from the resource-based screen height, for example 1920
     * - 144 = 1776.
     */
    public static int getContentHeight() {
        return getScreenHeight() - getNavigationBarHeight();
    }

    /**
     * 获取屏幕密度dpi
     */
    public static int getDensityDpi() {
        return getDisplayMetrics().densityDpi;
    }


    /**
     * 得到VM设置成的最大堆大小.
     *
     * @return 最大堆大小.
     */
    public static long getMaxHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Subtracts the heap in use (total minus free) from the memory-class limit. For example, with
     * a 256 MB limit, 100 MB total and 20 MB free, it returns 256 - 80 = 176 MB, in bytes.
     */
    public static long getAvailableHeapSize() {
        return getMemoryClassLimit() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    }

    /**
     * Takes the smaller of the VM maximum heap and the activity manager's memory class. If the
     * memory-class lookup fails, the VM maximum is used alone.
     */
    public static long getMemoryClassLimit() {
        long limit = getMaxHeapSize();
        try {
            ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is given in megabytes; shifting left by 20 converts it to bytes, so
            // 256 becomes 268435456.
            long memoryClass = am.getMemoryClass() << 20;
            limit = limit > memoryClass ? memoryClass : limit;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limit;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        // Before Gingerbread there is no API to ask, so the storage is assumed to be removable.
        if (AndroidVersion.isGingerbreadOrLater()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getDiskCacheDir(Context context) {
        File cachePath = null;
        if (AndroidVersion.isFroyoOrLater()) {
            cachePath = context.getExternalCacheDir();
        }

        // Used when getExternalCacheDir is unavailable or returns null. It builds the conventional
        // app cache path under external storage by hand, without creating the directory.
        if (cachePath == null) {
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            cachePath = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }

        return cachePath;
    }

    public static void logDeviceInfo() {
        // Writes one "NAME value" line per build field and stores the whole text with the crash
        // reporter under "Device_Info".
        StringBuilder sb = new StringBuilder();
        sb.append("PRODUCT ").append(Build.PRODUCT).append("\n");
        sb.append("BOARD ").append(Build.BOARD).append("\n");
        sb.append("BOOTLOADER ").append(Build.BOOTLOADER).append("\n");
        sb.append("BRAND ").append(Build.BRAND).append("\n");
        sb.append("CPU_ABI ").append(Build.CPU_ABI).append("\n");
        sb.append("CPU_ABI2 ").append(Build.CPU_ABI2).append("\n");
        sb.append("DEVICE ").append(Build.DEVICE).append("\n");
        sb.append("DISPLAY ").append(Build.DISPLAY).append("\n");
        sb.append("FINGERPRINT ").append(Build.FINGERPRINT).append("\n");
        sb.append("HARDWARE ").append(Build.HARDWARE).append("\n");
        sb.append("HOST ").append(Build.HOST).append("\n");
        sb.append("ID ").append(Build.ID).append("\n");
        sb.append("MANUFACTURER ").append(Build.MANUFACTURER).append("\n");
        sb.append("MODEL ").append(Build.MODEL).append("\n");
        sb.append("PRODUCT ").append(Build.PRODUCT).append("\n");
        sb.append("RADIO ").append(Build.RADIO).append("\n");
        sb.append("SERIAL ").append(Build.SERIAL).append("\n");
        sb.append("TAGS ").append(Build.TAGS).append("\n");
        sb.append("TIME ").append(Build.TIME).append("\n");
        sb.append("TYPE ").append(Build.TYPE).append("\n");
        sb.append("USER ").append(Build.USER).append("\n");

        CrashReporter.setString("Device_Info", sb.toString());
    }

    public static boolean isYulongOrZte() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Matching is a case-insensitive substring test on both manufacturer and model, so a model
        // string containing "ZTE" alone is enough.
        if (!TextUtils.isEmpty(manufacturer)) {
            if (manufacturer.toLowerCase().contains("yulong") || manufacturer.toLowerCase().contains("zte")) {
                return true;
            }
        }

        if (!TextUtils.isEmpty(model)) {
            if (model.toLowerCase().contains("yulong") || model.toLowerCase().contains("zte")) {
                return true;
            }
        }

        return false;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the window's visible frame is taken as the status bar height, so the result
        // depends on the window having been laid out.
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the entry whose pid matches this process. If the service or its list is
        // unavailable, or no entry matches, the third-party process reader is tried instead.
        if (mActivityManager == null || mActivityManager.getRunningAppProcesses() == null) {
            return getProcessNameFallback();
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return getProcessNameFallback();
    }

    /**
     * Returns null when no running process matches this pid or when reading processes throws; any
     * throwable is logged rather than rethrown.
     */
    public static String getProcessNameFallback() {
        String process = null;
        try {
            int pid = android.os.Process.myPid();
            for (AndroidAppProcess appProcess : AndroidProcesses.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    process = appProcess.name;
                    break;
                }
            }
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
        return process;
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) AppContext.getContext().
                getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static String getCpuArch() {
        return System.getProperty("os.arch");
    }

    /**
     * Matches 32-bit ARM only: "armv7l" is true, while "aarch64" is false because it contains no
     * "arm".
     */
    public static boolean isArmArch() {
        String architecture = getCpuArch();
        return (architecture != null) && architecture.contains("arm") && (!architecture.contains("64"));
    }

    /**
     * "aarch64" is true, while "x86_64" is excluded by the x86 check despite containing "64".
     */
    public static boolean is64BitArch() {
        String architecture = getCpuArch();
        return (architecture != null) && (!architecture.contains("x86")) && architecture.contains("64");
    }

    public static boolean isNotX86Arch() {
        String architecture = getCpuArch();
        return (architecture != null) && !architecture.contains("x86");
    }

    /**
     * Reads only the first line of /proc/meminfo (the total) and takes its first number as
     * kilobytes. For example, "MemTotal: 3891224 kB" gives 3891224 / 1024 = 3800 MB after
     * truncation. It returns 0 if the file or the number cannot be read.
     */
    private static int readMemInfoMb() {
        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
        } catch (IOException ex) {

        } finally {
            if (reader != null) {
                IoUtils.closeQuietly(reader);
            }
        }


        int totalMb = 0;
        if (load != null) {
            String sizeInKbStr = StringUtils.extractFirstNumber(load);
            if (sizeInKbStr != null) {
                long sizeInKb = Long.valueOf(sizeInKbStr);
                totalMb = (int) (sizeInKb / 1024.0f);
            }
        }

        return totalMb;
    }

    public static long getTotalMemoryMb() {
        // From Jelly Bean the total comes from ActivityManager.MemoryInfo.totalMem. Older versions
        // parse /proc/meminfo instead.
        return AndroidVersion.isJellyBeanOrLater() ? readTotalMemoryMb() : readMemInfoMb();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static int readTotalMemoryMb() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) AppContext.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return (int) (mi.totalMem / 1024 / 1024);
    }

    /**
     * Runs cat on the cpu0 cpufreq maximum-frequency file and returns the first number in its
     * output. An IO failure, or output without a parsable number, yields 0, because
     * Integer.valueOf rejects a null or malformed string with NumberFormatException.
     */
    public static int getCpuMaxFreq() {
        String result = "";
        InputStream in = null;
        try {
            // ["/system/bin/cat", path]
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "";
        } finally {
            if (in != null) {
                IoUtils.closeQuietly(in);
            }
        }
        int maxFrequency = 0;
        result = StringUtils.extractFirstNumber(result.trim());
        try {
            maxFrequency = Integer.valueOf(result);
        } catch (NumberFormatException e) {

        }
        return maxFrequency;
    }

    public static long getAvailableMemoryMb() {
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts available bytes to whole megabytes by integer division, dropping any remainder.
        return (int) (mi.availMem / (1024 * 1024));
    }

    public static boolean isXiaomi() {
        // Requires an exact case-insensitive manufacturer match, unlike isSamsung, which accepts a
        // substring.
        return !TextUtils.isEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") : false;
    }

    public static boolean isHuawei() {
        return !TextUtils.isEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") : false;
    }

    private static final String miuiVersionCodeProp = "ro.miui.ui.version.code";
    private static final String miuiVersionNameProp = "ro.miui.ui.version.name";
    private static final String miuiStorageProp = "ro.miui.internal.storage";

    /**
     * Reports MIUI when /system/build.prop defines any of the three MIUI keys. Any read error is
     * logged and the method returns false.
     */
    public static boolean isMiui() {
        FileInputStream fileInputStream = null;
        boolean isMIUI = false;
        try {
            Properties prop = new Properties();
            File file = new File(Environment.getRootDirectory(), "build.prop");
            //noinspection IOResourceOpenedButNotSafelyClosed
            fileInputStream = new FileInputStream(file);
            prop.load(fileInputStream);

            isMIUI = prop.getProperty(miuiVersionCodeProp, null) != null ||
                    prop.getProperty(miuiVersionNameProp, null) != null ||
                    prop.getProperty(miuiStorageProp, null) != null;
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }

        return isMIUI;
    }

    public static final String oppoRomProp = "ro.build.version.opporom";

    /**
     * Reports an OPPO ROM when the build.prop file defines the opporom key, regardless of its
     * value; read errors are logged and give false.
     */
    public static boolean isOppo() {
        FileInputStream fileInputStream = null;
        boolean isOppo = false;
        try {
            Properties prop = new Properties();
            File file = new File(Environment.getRootDirectory(), "build.prop");
            //noinspection IOResourceOpenedButNotSafelyClosed
            fileInputStream = new FileInputStream(file);
            prop.load(fileInputStream);

            isOppo = prop.getProperty(oppoRomProp, null) != null;
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }

        return isOppo;
    }

    public static boolean isSamsung() {
        return getManufacturer().toLowerCase().contains("samsung");
    }

    /**
     * Never returns null, so callers such as isSamsung can call string methods on the result
     * directly.
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
    }

    /**
     * Calls the hidden android.os.SystemProperties.get through reflection. Any failure, such as a
     * missing class or method or an invocation error, returns defaultValue.
     */
    private static String getSystemProperty(String propName, String defaultValue) {
        String val;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            val = (String) get.invoke(clz, propName, defaultValue);
        } catch (Exception e) {
            val = defaultValue;
        }
        return val;
    }

    public static boolean isFlyme() {
        // Uses an empty default display id, so a failed property lookup simply reports false.
        return getDisplayId().toLowerCase().contains("flyme");
    }

    public static String getDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    public static int getDecorViewHeight(Activity act) {
        return act.getWindow().getDecorView().getHeight();
    }

    public static int getDecorViewWidth(Activity act) {
        return act.getWindow().getDecorView().getWidth();
    }

    public static void enableFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyImmersiveMode(activity);
    }

    public static void applyImmersiveMode(Activity activity) {
        setImmersiveFlags(activity.getWindow());
    }

    /**
     * Below KitKat nothing is changed. From KitKat the listener re-applies the same flag set
     * whenever the system UI visibility changes, so bars revealed by the user are hidden again.
     */
    public static void setImmersiveFlags(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            });
        }
    }

    public static boolean isImmersiveMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        // Requires the visibility to equal exactly the flag set written by setImmersiveFlags, so
        // any extra or missing flag makes this false.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() == (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
    }

    public static void showSystemUi(Activity activity) {
        // Setting visibility to 0 clears every system UI flag, showing the status and navigation
        // bars again.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    public static void exitFullScreen(Activity activity) {
        // Undoes both parts of enableFullScreen, the window fullscreen flag and the system UI
        // flags, but leaves any listener registered by setImmersiveFlags in place.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    public static int getLargerScreenSide() {
        // Independent of rotation: a 1080x1920 display returns 1920 in both portrait and
        // landscape.
        return Math.max(getRealScreenWidth(), getRealScreenHeight());
    }

    public static int getSmallerScreenSide() {
        return Math.min(getRealScreenWidth(), getRealScreenHeight());
    }
}
