/*
 * Starts the app process. onCreate reads the channel and A/B key from the manifest meta-data and
 * starts crash reporting on a background thread. Then, only in the main process, it brings up
 * storage, image loading, analytics, push, the third-party SDKs and the story-module managers in a
 * fixed order. The managers built by initManagers live in fields behind getters, so they are null
 * in other processes and until onCreate reaches them. getResources pins the font scale to 1, and
 * the lifecycle callbacks keep TopActivityHolder pointing at the resumed activity.
 */
package com.alvetro.niuwa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.config.AdhocConfig;
import com.crashlytics.android.Crashlytics;
import com.github.sahasbhop.apngview.ApngImageLoader;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.screenshot.TopActivityHolder;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.cache.AudioCache;
import com.alvetro.niuwa.logic.cache.DownloadCache;
import com.alvetro.niuwa.logic.download.DownloadManager;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.limit.ListenTimeControl;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.login.push.JlglPushManager;
import com.alvetro.niuwa.logic.startup.StartupInitializer;
import com.alvetro.niuwa.logic.version.VersionChecker;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.ChiShenInstance;
import com.alvetro.niuwa.module.story.data.Analytics;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.AuthenticationManager;
import com.alvetro.niuwa.module.story.data.DeviceIdentityManager;
import com.alvetro.niuwa.module.story.data.LiveDataManager;
import com.alvetro.niuwa.module.story.data.OfflineManager;
import com.alvetro.niuwa.module.story.data.StoryAudioManager;
import com.alvetro.niuwa.module.story.data.TelemetryManager;
import com.alvetro.niuwa.module.story.data.VolleyManager;
import com.alvetro.niuwa.module.story.data.cache.AssetStore;
import com.alvetro.niuwa.module.story.data.cache.AssetStoreException;
import com.alvetro.niuwa.module.story.data.cache.ReaderDiskCache;
import com.alvetro.niuwa.module.story.data.cache.ReaderDiskStore;
import com.alvetro.niuwa.module.story.data.cache.ReaderPreloadLibrary;
import com.alvetro.niuwa.module.story.helpers.OnceManager;
import com.alvetro.niuwa.module.story.helpers.SupportHelper;
import com.alvetro.niuwa.module.video.helper.VideoFailReportHelper;
import com.alvetro.niuwa.services.SystemMsgService;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pingplusplus.android.PingppLog;
import com.umeng.analytics.MobclickAgent;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class MyApplication extends MultiDexApplication {
    /**
     * Fifteen days in milliseconds: 15 × 86,400,000 = 1,296,000,000.
     */
    public static final long MILLISECONDS_IN_FIFTEEN_DAYS  = 1296000000L;

    public static final Duration BOOK_NEW_DURATION = new Duration(MILLISECONDS_IN_FIFTEEN_DAYS);

    public static int speakmode;
    private static final String TAG = MyApplication.class.getSimpleName();

    //是否启用非WIFI模式下下载音频
    public static boolean AudioResNoneWifiDownloadEnable = false;
    //是否启用非WIFI模式下下载APK
    public static boolean ApkResNoneWifiDownloadEnable = false;
    //是否启用非WIFI模式下播放音频
    public static boolean AudioPlayNoneWifiEnable = false;
    //网络在WIFI到OFFLINE变化时, 是否取消音频的播放
    public static boolean AudioPlayChangeToOfflineCancelled = false;
    //是否启用非WIFI模式下播放视频
    public static boolean VideoPlayNoneWifiEnable = false;
    public static boolean VideoDetailPageNoneWifiEnable = false;
    //是否启用非WIFI模式下下载资源
    public static boolean EnableDownloadResWithNoWifi = true;
    public static boolean initLocalServer = false;
    public static boolean isPrepareRes = false;

    public static ArrayList<String> mPrefixUrls = new ArrayList<String>();


    /**
     * All manager and store fields below are assigned only in initManagers, which runs only in the
     * main process; in any other process their getters return null.
     */
    private DeviceIdentityManager deviceIdentityManager;
    private AuthenticationManager authenticationManager;
    private VolleyManager volleyManager;
    private StoryAudioManager storyAudioManager;
    private ArtworkManager artworkManager;
    private SupportHelper supportHelper;
    private LiveDataManager liveDataManager;
    private OnceManager onceManager;
    // Disk cache for images
    private AssetStore assetCache;
    // Offline disk store
    private AssetStore assetStore;
    // Preloaded content from the assets
    private AssetStore preloadLibrary;
    /** The A/B-testing SDK's app key, from the manifest's ADHOC_APPKEY meta-data. */
    private String adhocAppKey;
    private OfflineManager offlineManager;
    private TelemetryManager telemetryManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is published first because initImageLoader reads it back through
        // AppContext.getContext().
        AppContext.setContext(this);

        try {
            // getString gives null for a key missing from the meta-data. An empty or missing
            // CHANNEL leaves SdkConfig.PLATFORM at its existing value.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String CHANNEL = applicationInfo.metaData.getString("CHANNEL");
            adhocAppKey = applicationInfo.metaData.getString("ADHOC_APPKEY");
            if (!TextUtils.isEmpty(CHANNEL)) {
                SdkConfig.PLATFORM = CHANNEL;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a lookup failure the stack trace is printed and startup continues with
            // adhocAppKey still null.
            e.printStackTrace();
        }

        // Crash reporting and device logging run on their own thread, so the main thread does not
        // wait for them and they are not ordered against any step below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Fabric.with(MyApplication.this, new Crashlytics());
                CrashReporter.setChannel(MyApplication.this);
                SystemUtils.logDeviceInfo();
            }
        }) .start();

        PingppLog.DEBUG = true;

        PrefsUtils.init();

        // Everything below runs only when the current process name equals the package name, the
        // main process. Other processes of the app get only the steps above.
        if(getPackageName().equals(SystemUtils.getProcessName(getApplicationContext()))) {
            ChiShenInstance.getInstance(this).init();

            DownloadCache.getInstance();
            ListenTimeControl.getInstance().reload();
            VideoFailReportHelper.getInstance();

            // -1 is the fallback when nothing is stored, which is taken as the first launch. In
            // that case StorageUtils.onFirstLaunch runs before StorageUtils.init.
            int localVer = PrefsUtils.getInt("", -1);
            if(localVer == -1){
                StorageUtils.onFirstLaunch();
            }
            StorageUtils.init();
            FileUtils2.createNoMediaFile();

            enableStrictMode();

            ImageOptionsProvider.getInstance().init();
            // Init image loader configuration
            initImageLoader();

            // TEST_MODE is true only when the stored value is 1. From here on, VersionChecker,
            // Umeng and the A/B SDK setup see it.
            SdkConfig.TEST_MODE = PrefsUtils.getInt("", 0) == 1;
            VersionChecker.getInstance().init();

            UserInfoManager.getInstance().reloadFromDb();

            AnalyticsTracker.getInstance().init(this);

            AudioCache.getInstance().migrate();

            DownloadManager.getInstance().initDiskCache(this);

            // Throws RuntimeException if a reader disk store cannot be created, which aborts the
            // rest of onCreate.
            initManagers();

            JlglPushManager.init(this);

            // Both Exception and Error are caught, so a failure inside the Umeng setup is logged
            // to CrashReporter instead of stopping startup, and the steps after it still run.
            try {
                initUmengAnalytics();
            } catch (Exception e) {
                CrashReporter.logException(e);
            } catch (Error error) {
                CrashReporter.logException(error);
            }

            MobSDK.init(this, "", "");

            YouzanSDK.init(this, "", new YouzanBasicSDKAdapter());
            registerActivityCallbacks();

            StartupInitializer.Companion.getInstance().init();
            // Runs last, using the key read from meta-data at the start of onCreate and the
            // TEST_MODE value assigned above.
            initAdhoc();
        }
    }

    private void initAdhoc() {
        AdhocConfig adhocConfig = new AdhocConfig.Builder()
                .context(this)
                .appKey(adhocAppKey)
                .enableDebugAssist(SdkConfig.TEST_MODE)
                .build();
        AdhocTracker.init(adhocConfig);
    }

    /**
     * Creates the story-module managers in dependency order: the asset stores must exist before
     * ArtworkManager, which takes the image cache. VolleyManager is a shared singleton that is
     * initialized here, while the others are new instances held by this Application.
     */
    private void initManagers() {
        deviceIdentityManager = new DeviceIdentityManager();
        deviceIdentityManager.initialize(this);
        authenticationManager = new AuthenticationManager();
        supportHelper = new SupportHelper(this);
        onceManager = new OnceManager(this);
        Analytics.INSTANCE.init(this);
        try {
            // The images cache, the store directory and the preloaded asset library are created
            // together. An AssetStoreException from any of them is rethrown unchecked and stops
            // startup.
            assetCache = new ReaderDiskCache(this, "images");
            assetStore = new ReaderDiskStore(this, "store");
            preloadLibrary = new ReaderPreloadLibrary(getAssets());
            ReaderDiskCache.deleteCache(this, "audio");
        } catch (AssetStoreException e) {
            throw new RuntimeException(e);
        }

        artworkManager = new ArtworkManager(this, assetCache);
        volleyManager = VolleyManager.getInstance();
        volleyManager.initialize(this);
        liveDataManager = new LiveDataManager(this);
        storyAudioManager = new StoryAudioManager(this);
        telemetryManager = new TelemetryManager(this);
        offlineManager = new OfflineManager(this);
    }

    /**
     * Exposes the global volley manager instance
     */
    public VolleyManager getVolleyManager() {
        return volleyManager;
    }

    /**
     * Exposes the global device identity manager instance
     */
    public DeviceIdentityManager getDeviceIdentityManager() {
        return deviceIdentityManager;
    }

    /**
     * Exposes the global authentication manager instance
     */
    public AuthenticationManager getAuthenticationManager() {
        return authenticationManager;
    }

    /**
     * Exposes the global story audio manager instance
     */
    public StoryAudioManager getStoryAudioManager() {
        return storyAudioManager;
    }

    /**
     * Exposes the global support manager instance
     */
    public SupportHelper getSupportHelper() {
        return supportHelper;
    }

    /**
     * Exposes the global live data manager instance
     */
    public LiveDataManager getLiveDataManager() {
        return liveDataManager;
    }

    /**
     * Exposes the global once manager instance
     */
    public OnceManager getOnceManager() {
        return onceManager;
    }

    public ArtworkManager getArtworkManager() {
        return artworkManager;
    }

    /**
     * Exposes the time when this application was installed
     */
    public DateTime getInstallDate() {
        // Reads PackageInfo.firstInstallTime, in milliseconds since the epoch, which Android keeps
        // from the first install across later updates. A NameNotFoundException for the app's own
        // package is rethrown unchecked.
        PackageManager manager = getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            return new DateTime(info.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public AssetStore getAssetStore() {
        return assetStore;
    }

    public AssetStore getAssetCache() {
        return assetCache;
    }

    public AssetStore getPreloadLibrary() {
        return preloadLibrary;
    }

    public OfflineManager getOfflineManager() {
        return offlineManager;
    }

    public TelemetryManager getTelemetryManager() {
        return telemetryManager;
    }

    private void initImageLoader() {
        // The memory cache gets 20% of the heap limit. With a maxMemory of 256 MB that is about 51
        // MB, cast to an int byte count.
        long maxMemory = Runtime.getRuntime().maxMemory();
        int memoryCacheSize = (int) (maxMemory * 0.2F);
        File cacheDir = StorageUtils.getCacheDirectory(AppContext.getContext());

        // One LRU memory cache instance is shared by the regular and the APNG loader, so both
        // kinds of image draw on the same 20% budget.
        com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache memoryCache = new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(memoryCacheSize);
        // No size cap; file names come from the image URI's hash code.
        com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache diskCache = new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir);
        // Five loader threads at priority 3, taking queued tasks first in, first out.
        int threadNum = 5;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(AppContext.getContext())
                .threadPoolSize(threadNum)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(memoryCache)
                .diskCache(diskCache)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(AppContext.getContext()))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        ImageLoader.getInstance().init(config); // Do it on Application start

        // init APNG image loader
        ImageLoaderConfiguration apngConfig = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(memoryCache)
                .build();
        // The APNG loader gets a second config with only the shared memory cache. Its debug log
        // follows SdkConfig.TEST_MODE as it stands here, which onCreate assigns only after this
        // method returns.
        ApngImageLoader instance = ApngImageLoader.getInstance();
        instance.enableDebugLog(SdkConfig.TEST_MODE);
        instance.enableVerboseLog(false);

        instance.init(getApplicationContext(), apngConfig, null);
    }

    private void enableStrictMode() {
        // Only in DEBUG_MODE. Violations are logged and never fatal, because penaltyLog is the
        // only penalty set.
        if (SdkConfig.DEBUG_MODE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    private void initUmengAnalytics() {
        MobclickAgent.setDebugMode(SdkConfig.TEST_MODE);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stop, clear, then destroy: destroy comes last because the earlier calls still need the
        // loader's configuration.
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().destroy();
        DownloadCache.getInstance().shutdown();
        DownloadManager.getInstance().release();
        SystemMsgService.stopMessages();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A font scale other than 1 triggers getResources, which resets the configuration before
        // super handles the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any font scale other than 1 is undone by applying a fresh default Configuration, so a
        // system text size of 1.3 still renders at 1.0. setToDefaults resets every field, not only
        // fontScale, before updateConfiguration applies it.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * TopActivityHolder keeps the most recently resumed activity and holds that reference through
     * pause and stop until the activity is destroyed.
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                TopActivityHolder.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                Activity topActivity = TopActivityHolder.getInstance().getTopActivity();
                // Cleared only if the destroyed activity is still the stored one. If A resumes and
                // then B resumes, destroying A leaves B in place.
                if (activity == topActivity) {
                    TopActivityHolder.getInstance().setTopActivity(null);
                }
            }
        });
    }
}
