/*
 * Static wrapper over the app's default SharedPreferences. init must run before any other call,
 * because it sets the shared prefs and the single Editor that every put and remove reuses; before
 * that, those calls throw NullPointerException. Async writes use apply, which updates memory at
 * once and writes to disk later. Sync writes use commit, which writes to disk before returning,
 * and its boolean result is dropped.
 */
package com.alvetro.niuwa.common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvetro.niuwa.AppContext;

import java.util.Set;

public class PrefsUtils {
    private final static String TAG = PrefsUtils.class.getSimpleName();

    /**
     * Names of the stored keys; interface fields are implicitly public static final. Stored data
     * is found by these strings, so changing one leaves values saved under the old string unread.
     * Two constants with the same string would share one entry.
     */
    public interface PrefKeys {
        String userType = "USER_TYPE";
        String currentBabyIndex = "CUR_CHOSEN_BABY_INDEX";
        String currentBabyId = "CUR_CHOSEN_BABY_ID";
        String lastUid = "LST_UID";
        String userBabyCount = "USER_BABY_COUNT";
        String userBabyId = "USER_BABY_ID";
        String userBabyNick = "USER_BABY_NICK";
        String userBabyBirthDay = "USER_BABY_BIRTH_DAY";
        String userBabyParent = "USER_BABY_PRT";
        String userBabyAvatar = "USER_BABY_AVA";

        String dM = "D_M";
        String currentPos = "CURRENT_POS";
        String currentSource = "CURRENT_SOURCE";
        String migration = "MIGRATION";
        String offlineMigration = "OFFLINE_MIGRATION";
        String userInfoMigration = "USER_INFO_MIGRATION";
        String pushEnable = "PUSH_ENABLE";
        String noneWifiNotifyEnable = "NONE_WIFI_NOTIFY_ENABLE";
        String keyH5ShareClicked = "KEY_H5_SHARE_CLICKED";
        String keyH5ShareClickedNew = "KEY_H5_SHARE_CLICKED_NEW";
        String keyListenTotalTime = "KEY_LISTEN_TOTAL_TIME";
        String keyWatchTotalTime = "KEY_WATCH_TOTAL_TIME";
        String prefsKeyIsVideoCtrlTimeOn = "PREFS_KEY_IS_VIDEO_CTRL_TIME_ON";
        String prefsKeyVideoCtrlTime = "PREFS_KEY_VIDEO_CTRL_TIME";
        String prefsKeyVideoCurTimeRecord = "PREFS_KEY_VIDEO_CUR_TIME_RECORD";
        String prefsKeyVideoRecordLstTs = "PREFS_KEY_VIDEO_RECORD_LST_TS";
        String versionName = "VERSION_NAME";

        String prefsBabyHomeGuideMask = "PREFS_BABY_HOME_GUIDE_MASK";
        String prefsBabyLessonGuideMask = "PREFS_BABY_LESSON_GUIDE_MASK";
        String prefsParentHomeGuideMask = "PREFS_PARENT_HOME_GUIDE_MASK";
        String prefsParentLessonGuideMask = "PREFS_PARENT_LESSON_GUIDE_MASK";
        String prefsSongGuideMask = "PREFS_SONG_GUDIE_MASK";
        String prefsAbTestSong = "PREFS_AB_TEST_SONG";
        String prefsAbTestSongMask = "PREFS_AB_TEST_SONG_MASK";
        String prefsGuavatarMask = "PREFS_GUAVATAR_MASK";

        String prefsKeyHasOpenRecordPermission = "PREFS_KEY_HAS_OPEN_RECORD_PERMISSION";
        String prefsKeyAudioCtrlTimeOnTimestamp = "PREFS_KEY_AUDIO_CTRL_TIME_ON_TIMESTAMP";
        String prefsKeyAudioCtrlTime = "PREFS_KEY_AUDIO_CTRL_TIME";
        String prefsKeyAudioCurTimeRecord = "PREFS_KEY_AUDIO_CUR_TIME_RECORD";
        String prefsKeyGuaCoinClickedFlag = "PREFS_KEY_GUA_COIN_CLICKED_FLAG";
        String prefsKeyGroupDisturbFlag = "PREFS_KEY_GROUP_DISTURB_FLAG";
        String prefsKeyPicPath = "PREFS_KEY_PIC_PATH";

        // 近期听音、观看频道与收藏
        String lastAudioChannel = "LAST_AUDIO_CHANNEL";
        String lastVideoChannel = "LAST_VIDEO_CHANNEL";
        String favAudio = "FAV_AUDIO";
        String favVideo = "FAV_VIDEO";
        String favPost = "FAV_POST";

        //设置宝宝昵称提示悬浮窗是否需要隐藏
        String nameBabyFloatHide = "NAME_BABY_FLOAT_HIDE";
        //最后一次打开APP的时间（日期）
        String lastOpenAppTime = "LAST_OPEN_APP_TIME";
        String lastReportServerFavTime = "LAST_REPORT_SERVER_FAV_TIME";

        /**
         * 听音列表提示点击标志
         */
        String audioListTipsClickFlag = "AUDIO_LIST_TIPS_CLICK_FLAG";
        /**
         * 视频列表提示点击标志
         */
        String videoListTipsClickFlag = "VIDEO_LIST_TIPS_CLICK_FLAG";
        /**
         * 闪卡列表提示点击标志
         */
        String flashCardListTipsClickFlag = "FLASH_CARD_LIST_TIPS_CLICK_FLAG";

        String showMaskView = "SHOW_MASK_VIEW";

        String showOppoPermissionDialogTime = "SHOW_OPPO_PERMISSION_DIALOG_TIME";

        String showRoadmapLevelTips = "SHOW_ROADMAP_LEVEL_TIPS";

        String prefsKeyMcPcSharePage = "PREFS_KEY_MC_PC_SHARE_PAGE";
        String prefsKeyHasWechatSubscribeDialogShow = "PREFS_KEY_HAS_WECHAT_SUBSCRIBE_DIALOG_SHOW";

        String prefsKeyNumShowOnevoneBuyPage = "PREFS_KEY_NUM_SHOW_ONEVONE_BUY_PAGE";

        //是否引导展示完整
        String prefsHasCompleteShowGuide = "PREFS_HAS_COMPLETE_SHOW_GUIDE";
        String prefsGuideMask = "PREFS_GUIDE_MASK";

        String versionCode = "VERSION_CODE";
        String currentVersion = "CUR_VER";
        String firstStart = "FIRST_START";
        String qqOpenId = "QQ_OPEN_ID";
        String qqAccessToken = "QQ_ACCESS_TOKEN";
        String qqExpireIn = "QQ_EXPIRE_IN";
        String userId = "USER_ID";
        String userNick = "USER_NICK";
        String userAccessToken = "USER_ACCESS_TOKEN";
        String userToken = "USER_TOKEN";
        String userAvatar = "USER_AVA";
        String userTyp = "USER_TYP";
        String userTts = "USER_TTS";
        String userU = "USER_U";
        String userNew = "USER_NEW";
        String userCity = "USER_CITY";
        String userDesc = "USER_DESC";
        String userBg = "USER_BG";
        String userForumThread = "USER_FORUM_THREAD";
        String userForumReply = "USER_FORUM_REPLY";
        String userForumSel = "USER_FORUM_SEL";
        String userForumFav = "USER_FORUM_FAV";
        String userTagCount = "USER_TAG_COUNT";
        String userTag = "USER_TAG";
        String userP = "USER_P";
    }

    /**
     * Null until init runs; getPrefs returns this same instance, for example to register change
     * listeners.
     */
    private static SharedPreferences prefs;
    /**
     * One Editor shared by all writers. Each put is followed at once by apply or commit, so
     * nothing stays pending between calls.
     */
    private static SharedPreferences.Editor editor;

    public static void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        editor = prefs.edit();
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static void putIntAsync(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public static void putIntSync(String key, int value) {
        // commit writes to disk on the calling thread before returning.
        editor.putInt(key, value).commit();
    }

    public static int getInt(String key, int value) {
        // Reading a key that was stored as another type throws ClassCastException, so each key
        // must keep one type across all writers. The second argument is returned only when the key
        // is absent.
        return prefs.getInt(key, value);
    }

    public static void putStringSync(String key, String value) {
        // Storing a null value through this method or putStringAsync removes the key, so later
        // reads return the default.
        editor.putString(key, value).commit();
    }

    public static void putStringAsync(String key, String value) {
        editor.putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void putFloatAsync(String key, float value) {
        editor.putFloat(key, value).apply();
    }

    public static float getFloat(String key, float value) {
        return prefs.getFloat(key, value);
    }

    public static void putBooleanAsync(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public static void putBooleanSync(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean value) {
        return prefs.getBoolean(key, value);
    }

    public static void putLongAsync(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public static void putLongSync(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public static long getLong(String key, long value) {
        return prefs.getLong(key, value);
    }

    public static void putStringSetAsync(String key, Set<String> values) {
        editor.putStringSet(key, values).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> defValues) {
        // The set that getStringSet returns must not be modified; copy it before changing it and
        // storing it again.
        return prefs.getStringSet(key, defValues);
    }

    public static void removeKey(String key) {
        // Removal goes through apply, so getters see it at once while the disk write happens
        // later.
        editor.remove(key).apply();
    }
}
