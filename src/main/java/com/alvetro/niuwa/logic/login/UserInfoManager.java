/*
 * Holds the signed-in account's profile in one process-wide object and merges server responses
 * into it. Changes are written back through the template's own serialize, and the chosen baby is
 * tracked in preferences by both index and id. userInfoTemplate and chosenBabyIndex are shared
 * state: the mutating methods change them under a common lock, while most getters read them
 * without it and fall back to defaults when no login is present. reloadFromDb restores state from
 * the database, fills in A/B groups and then recovers the chosen baby. updateUserInfo merges
 * server data, binds push and persists the result. logout strips the session and drops the
 * template.
 */
package com.alvetro.niuwa.logic.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.AgeUtil;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.db.AppDatabaseManager;
import com.alvetro.niuwa.logic.limit.VideoTimeControl;
import com.alvetro.niuwa.logic.login.qq.QqLoginManager;
import com.alvetro.niuwa.logic.login.push.JlglPushManager;
import com.alvetro.niuwa.logic.login.push.PushAliasManager;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.videofav.VideoFavClient;
import com.alvetro.niuwa.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import junit.framework.Assert;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class UserInfoManager {
    private static final String TAG = UserInfoManager.class.getSimpleName();
    /**
     * In-memory copy of the current account. It is null until reloadFromDb or a merge fills it,
     * and it is set back to null by logout.
     */
    private UserInfoTemplate userInfoTemplate;
    /**
     * Position of the chosen baby in data.b. It is mirrored to preferences under
     * CUR_CHOSEN_BABY_INDEX, along with that baby's id under CUR_CHOSEN_BABY_ID, so the choice can
     * be found again by id when the list order changes.
     */
    private int chosenBabyIndex = 0;
    private PushAliasManager pushAliasManager =
            new PushAliasManager();
    /**
     * Zero-length array used only as the monitor for the synchronized blocks that guard
     * userInfoTemplate and chosenBabyIndex.
     */
    private static final byte[] lock = new byte[0];

    private UserInfoManager() {
    }

    /**
     * 单例
     */
    private static UserInfoManager instance = new UserInfoManager();

    /**
     * Returns the eagerly built instance. The null branch, under the class monitor, builds a new
     * one only if the field is ever null.
     */
    public static UserInfoManager getInstance() {
        synchronized (UserInfoManager.class) {
            if (instance == null) {
                instance = new UserInfoManager();
            }
            return instance;
        }
    }

    /**
     * Reads the stored template through UserInfoTemplate.loadLocal and leaves the in-memory copy
     * held here untouched.
     */
    public UserInfoTemplate getLocalUserInfo() {
        return UserInfoTemplate.loadLocal();
    }

    /**
     * Matches babies by _id. For an existing baby, nick, birthday, avatar and prt are copied in
     * place and its list position is kept; otherwise the new baby is appended. setCurrent matters
     * only for an appended baby, which becomes the chosen one at the last index, with both index
     * and id saved to preferences. Requires a non-null baby and a loaded template whose baby list
     * is non-null.
     */
    public void addOrUpdateBaby(final UserInfoTemplate.BabyInfoData babyInfoData, final boolean setCurrent) {
        synchronized (lock) {
            Assert.assertNotNull(babyInfoData);
            boolean find = false;
            final String bid = babyInfoData._id;
            for (UserInfoTemplate.BabyInfoData babyInfo : userInfoTemplate.data.b) {
                if (babyInfo._id.equals(bid)) {
                    babyInfo.nick = babyInfoData.nick;
                    babyInfo.bd = babyInfoData.bd;
                    babyInfo.ava = babyInfoData.ava;
                    babyInfo.prt = babyInfoData.prt;
                    find = true;
                    break;
                }
            }
            if (!find){
                userInfoTemplate.data.b.add(babyInfoData);
                if (setCurrent) {
                    chosenBabyIndex = userInfoTemplate.data.b.size() - 1;
                    PrefsUtils.putIntAsync(CUR_CHOSEN_BABY_INDEX, chosenBabyIndex);
                    if (chosenBabyIndex < userInfoTemplate.data.b.size()) {
                        final UserInfoTemplate.BabyInfoData baby = userInfoTemplate.data.b.get(chosenBabyIndex);
                        PrefsUtils.putStringAsync(CUR_CHOSEN_BABY_ID, baby._id);
                        AnalyticsTracker.getInstance().setProperty("Default Baby Age", baby.bd);
                    }
                }

            }
        }
        // The bus event, persistence and topic resubscription run after the lock is released, once
        // the list change is complete. They run for in-place updates as well as for appended
        // babies.
        RxBus.getInstance().post(new SourceEvent(4101));

        //persist to db
        persistUserInfo();
        JlglPushManager.resubscribeTopics();
    }

    /**
     * Writes the whole in-memory template through its own serialize. Callers invoke it after a
     * change, outside the lock.
     */
    private void persistUserInfo() {
        userInfoTemplate.serialize();
    }

    /**
     * Swaps in the database copy, then fills missing A/B groups and restores the chosen baby from
     * preferences. loadChosenBabyIndex searches the new baby list, so it must run after the
     * template is replaced.
     */
    public void reloadFromDb() {
        synchronized (lock) {
            userInfoTemplate = UserInfoTemplate.loadFromDb();
            initAbTests();
            loadChosenBabyIndex();
        }
    }

    public UserInfoTemplate getUserInfoTemplate() {
        synchronized (lock) {
            return userInfoTemplate;
        }
    }

    /**
     * A null userData counts as the same user only when nothing is loaded locally. Otherwise both
     * mobile and baby list must match through EqualsBuilder. The baby lists compare with the
     * list's equals, which relies on BabyInfoData's own equality, so a changed nickname or token
     * alone still yields true.
     */
    public boolean isSameUser(final UserInfoTemplate.UserData userData) {
        boolean ret = false;
        if (userData == null) {
            ret = userInfoTemplate == null || userInfoTemplate.data == null;
        } else {
            //same user if the mobile number and baby infos are unchanged
            if (userInfoTemplate == null || userInfoTemplate.data == null) {
                ret = false;
            } else {
                UserInfoTemplate.UserData local = userInfoTemplate.data;
                ret = new EqualsBuilder()
                        .append(local.mobile, userData.mobile)
                        .append(local.b, userData.b)
                        .isEquals();
            }
        }
        return ret;
    }

    /**
     * Entry point for a server response; a null response is ignored. The guide-mask preference is
     * written first. Then, under the lock, an account change clears the saved baby choice before
     * the merge. Push alias and tags are bound only when push registration already exists, and the
     * merged template is persisted last.
     */
    public void updateUserInfo(UserInfoTemplate userInfoFromServer) {
        if (userInfoFromServer == null) {
            return;
        }
        if (userInfoFromServer.data != null) {
            PrefsUtils.putStringAsync("PREFS_GUIDE_MASK", userInfoFromServer.data.mask);
        }

        synchronized (lock) {
            // Must run before the merge: it compares the incoming id with the id that logout last
            // stored under LST_UID.
            clearChosenBabyIfUserChanged(userInfoFromServer);
            mergeUserData(userInfoFromServer);
        }

        if (JlglPushManager.isRegistered()) {
            //设置别名，准备按照别名推送消息
            bindPushAccount();
            //绑定tag
            bindPushTags();
        }

        //persist to db
        persistUserInfo();
    }

    /**
     * Rebinds the push alias and analytics user id for the current account; does nothing when no
     * login is loaded.
     */
    public void refreshPush() {
        if (isLoggedIn()) {
            bindPushAccount();
        }
    }

    public void initPush() {
        // Starts push registration with the application context. The binding step inside
        // updateUserInfo is skipped until JlglPushManager.isRegistered reports true.
        JlglPushManager.init(AppContext.getContext());
    }

    /**
     * 如果和上次账户不一致，清除当前选中的宝宝信息。
     */
    private void clearChosenBabyIfUserChanged(UserInfoTemplate userInfoFromServer) {
        // LST_UID is written by logout, so logging out and back in with the same account keeps the
        // chosen baby. Any other id, including a first login where LST_UID is absent and the
        // comparison is against null, removes both saved keys.
        final String lstUid = PrefsUtils.getString("LST_UID", null);
        if (!userInfoFromServer.data._id.equals(lstUid)) {
            PrefsUtils.removeKey(CUR_CHOSEN_BABY_INDEX);
            PrefsUtils.removeKey(CUR_CHOSEN_BABY_ID);
        }
    }

    /**
     * Merges under the lock and persists, like updateUserInfo but without the mask preference, the
     * account-change check or push binding. Null input is ignored.
     */
    public void saveTemplate(UserInfoTemplate template) {
        if (template != null) {
            synchronized (lock) {
                mergeUserData(template);
            }
            persistUserInfo();
        }
    }

    private void bindPushAccount() {
        // Both the alias and the analytics id come from getUserId, which is an empty string when
        // no login is loaded.
        pushAliasManager.requestSetAlias(getUserId());
        AnalyticsTracker.getInstance().setUserId(getUserId());
    }

    private void bindPushTags() {
        pushAliasManager.registerDevice(getUserId());
    }

    public void stopPush() {
        if (pushAliasManager != null) pushAliasManager.release();
    }

    /**
     * Returns the creation timestamp string, or an empty string when the template, its data or the
     * field is missing.
     */
    public String getCreatedTime() {
        if (userInfoTemplate == null) {
            return "";
        }
        if (userInfoTemplate.data == null) {
            return "";
        }
        if (TextUtils.isEmpty(userInfoTemplate.data.cts)) {
            return "";
        }
        return userInfoTemplate.data.cts;
    }

    public String getCreatedDate() {
        // Reads the timestamp through getInstance. An empty value returns an empty string without
        // parsing; otherwise the ISO text is parsed to milliseconds and reformatted compactly.
        final String createdTime = UserInfoManager.getInstance().getCreatedTime();
        if (TextUtils.isEmpty(createdTime)) {
            return "";
        } else {
            final long time = DateUtils.parseIsoToMillis(createdTime);
            return DateUtils.formatCompactDate(time);
        }
    }

    /**
     * Looks up an A/B group by its preference key, such as PREFS_AB_TEST_SONG. Returns null when
     * no template, data or map is loaded, or when the key was never assigned.
     */
    public String getAbTestValue(String key) {
        if (userInfoTemplate != null && userInfoTemplate.data != null
                && userInfoTemplate.data.testAb != null) {
            return userInfoTemplate.data.testAb.get(key);
        }
        return null;
    }

    private void initAbTests() {
        // Runs after every database load and every merge, so a loaded account always has both
        // experiment keys in testAb.
        ensureAbTest("PREFS_AB_TEST_SONG");
        ensureAbTest("PREFS_AB_TEST_SONG_MASK");
    }

    /**
     * Each experiment key stores, in preferences, a JSON map from user id to group, so a device
     * remembers the group per account. If the template already holds a value, nothing changes.
     * Otherwise the stored map is parsed, with a parse failure logged and treated as absent, and
     * the group for this user id is read. Example: stored {"u1":"B"} gives B for user u1, while
     * user u2 gets a new draw and the map grows to two entries.
     */
    private void ensureAbTest(final String abTestKey) {
        if (userInfoTemplate != null && userInfoTemplate.data != null) {
            String value = userInfoTemplate.data.testAb.get(abTestKey);
            if (TextUtils.isEmpty(value)) {

                String abTest = PrefsUtils.getString(abTestKey, null);
                Map<String, String> abTestMap = null;
                try {
                    abTestMap = JsonHelper.fromJsonWithType(abTest, new TypeToken<Map<String, String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (abTestMap != null) {
                    value = abTestMap.get(userInfoTemplate.data._id);
                } else {
                    abTestMap = new HashMap<>();
                }

                if (TextUtils.isEmpty(value)) {
                    // nextBoolean gives A and B equal chances; the draw is saved at once so later
                    // loads reuse it.
                    value = new Random().nextBoolean() ? "A" : "B";
                    abTestMap.put(userInfoTemplate.data._id, value);
                    abTest = JsonHelper.toJson(abTestMap);
                    PrefsUtils.putStringAsync(abTestKey, abTest);
                }
                // Only the in-memory testAb map is updated here; the template is persisted by the
                // caller's later step, if any.
                userInfoTemplate.data.testAb.put(abTestKey, value);
            }
        }
    }

    /**
     * Merges field by field into a loaded template; with no template or no data loaded, the
     * incoming template is adopted whole. Most strings overwrite only when non-empty and objects
     * only when non-null, so a partial response keeps local values, and the lists b and tag
     * overwrite only when non-empty. isNew, mobile, credits, referral, referrer, bind and
     * membership are copied unconditionally, so null or zero from the server clears them.
     * userInfoFromServer.data must be non-null.
     */
    private void mergeUserData(UserInfoTemplate userInfoFromServer) {
        if (userInfoTemplate != null && userInfoTemplate.data != null) {
            if (!TextUtils.isEmpty(userInfoFromServer.data.cts)) {
                userInfoTemplate.data.cts = userInfoFromServer.data.cts;
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data._id)) {
                userInfoTemplate.data._id = userInfoFromServer.data._id;
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data.nick)) {
                userInfoTemplate.data.nick = userInfoFromServer.data.nick;
            }

            if (userInfoFromServer.data.groups != null) {
                userInfoTemplate.data.groups = userInfoFromServer.data.groups;
            }


            if (!TextUtils.isEmpty(userInfoFromServer.data.access_token)) {
                userInfoTemplate.data.access_token = userInfoFromServer.data.access_token;
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data.tok)) {
                userInfoTemplate.data.tok = userInfoFromServer.data.tok;
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data.ava)) {
                userInfoTemplate.data.ava = userInfoFromServer.data.ava;
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data.typ)) {
                userInfoTemplate.data.typ = userInfoFromServer.data.typ;
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data.tts)) {
                userInfoTemplate.data.tts = userInfoFromServer.data.tts;
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data.u)) {
                userInfoTemplate.data.u = userInfoFromServer.data.u;
            }

            if (userInfoFromServer.data.city != null) {
                userInfoTemplate.data.city = userInfoFromServer.data.city;
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data.userInfoSegP)) {
                userInfoTemplate.data.userInfoSegP = userInfoFromServer.data.userInfoSegP;
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data.userInfoSegType)) {
                userInfoTemplate.data.userInfoSegType = userInfoFromServer.data.userInfoSegType;
            }

            //baby infos
            if (userInfoFromServer.data.b != null &&
                    userInfoFromServer.data.b.size() != 0) {
                userInfoTemplate.data.b = userInfoFromServer.data.b;
            }


            if (userInfoFromServer.data.desc != null) {
                userInfoTemplate.data.desc = userInfoFromServer.data.desc;
            }

            if (userInfoFromServer.data.forum != null) {

                // Forum counters are copied one at a time and only when non-zero, so a zero from
                // the server never replaces the local count.
                if (userInfoFromServer.data.forum.thread != 0) {
                    userInfoTemplate.data.forum.thread = userInfoFromServer.data.forum.thread;
                }

                if (userInfoFromServer.data.forum.reply != 0) {
                    userInfoTemplate.data.forum.reply = userInfoFromServer.data.forum.reply;
                }

                if (userInfoFromServer.data.forum.sel != 0) {
                    userInfoTemplate.data.forum.sel = userInfoFromServer.data.forum.sel;
                }

                if (userInfoFromServer.data.forum.fav != 0) {
                    userInfoTemplate.data.forum.fav = userInfoFromServer.data.forum.fav;
                }
            }

            if (!TextUtils.isEmpty(userInfoFromServer.data.bg)) {
                userInfoTemplate.data.bg = userInfoFromServer.data.bg;
            }

            userInfoTemplate.data.isNew = userInfoFromServer.data.isNew;

            if (userInfoFromServer.data.tag != null && userInfoFromServer.data.tag.size() != 0) {
                userInfoTemplate.data.tag = userInfoFromServer.data.tag;
            }

            userInfoTemplate.data.mobile = userInfoFromServer.data.mobile;

            if (!TextUtils.isEmpty(userInfoFromServer.data.guaid)) {
                userInfoTemplate.data.guaid = userInfoFromServer.data.guaid;
            }

            userInfoTemplate.data.credits = userInfoFromServer.data.credits;
            userInfoTemplate.data.referral = userInfoFromServer.data.referral;
            userInfoTemplate.data.referrer = userInfoFromServer.data.referrer;

            userInfoTemplate.data.bind = userInfoFromServer.data.bind;

            userInfoTemplate.data.membership = userInfoFromServer.data.membership;


        } else {
            this.userInfoTemplate = userInfoFromServer;
        }
        // A/B groups are filled before reporting, so the analytics step below sees both testAb
        // values.
        initAbTests();
        reportUserProperties();
    }

    /**
     * Sends profile fields to analytics and crash reporting. Avatar, signature and background are
     * reported as presence booleans rather than their values. Member Chosen is reported as 1 or 0
     * from isMember.
     */
    private void reportUserProperties() {
        if (userInfoTemplate != null && userInfoTemplate.data != null) {
            if (!TextUtils.isEmpty(userInfoTemplate.data.cts)) {
                AnalyticsTracker.getInstance().setProperty("Account Created",
                        userInfoTemplate.data.cts);
            }

            if (!TextUtils.isEmpty(userInfoTemplate.data._id)) {
                CrashReporter.setUserIdentifier(userInfoTemplate.data._id);
                AnalyticsTracker.getInstance().setUserId(getUserId());
            }

            if (!TextUtils.isEmpty(userInfoTemplate.data.nick)) {
                AnalyticsTracker.getInstance().setProperty("Username",
                        userInfoTemplate.data.nick);
                CrashReporter.setUserName(userInfoTemplate.data.nick);
            }

            if (!TextUtils.isEmpty(userInfoTemplate.data.ava)) {
                AnalyticsTracker.getInstance().setProperty("Profile Picture",
                        !TextUtils.isEmpty(userInfoTemplate.data.ava));
            }

            if (userInfoTemplate.data.city != null) {
                AnalyticsTracker.getInstance().setProperty("City",
                        userInfoTemplate.data.city);
            }

            if (userInfoTemplate.data.b != null &&
                    userInfoTemplate.data.b.size() != 0) {
                AnalyticsTracker.getInstance().setProperty("Baby Count",
                        userInfoTemplate.data.b.size());
            }

            if (userInfoTemplate.data.desc != null) {
                AnalyticsTracker.getInstance().setProperty("Signature",
                        !TextUtils.isEmpty(userInfoTemplate.data.desc));
            }

            if (!TextUtils.isEmpty(userInfoTemplate.data.bg)) {
                AnalyticsTracker.getInstance().setProperty("Back Picture",
                        !TextUtils.isEmpty(userInfoTemplate.data.bg));
            }

            AnalyticsTracker.getInstance().setProperty("Mobile",
                    userInfoTemplate.data.mobile);

            AnalyticsTracker.getInstance().setProperty("Money",
                    userInfoTemplate.data.credits);

            AnalyticsTracker.getInstance().setProperty("Referral",
                    userInfoTemplate.data.referral);
            AnalyticsTracker.getInstance().setProperty("Referrer",
                    userInfoTemplate.data.referrer);

            AnalyticsTracker.getInstance().setProperty("Member Chosen",
                    isMember() ? 1 : 0);

            final String member = getMembershipStatus();
            if (!TextUtils.isEmpty(member)) {
                AnalyticsTracker.getInstance().setProperty("Member",
                        member.replace("expired", "invalid").replace("empty", "none"));
            }

            if (userInfoTemplate.data.testAb != null && userInfoTemplate.data.testAb.size() > 0) {
                AnalyticsTracker.getInstance().setProperty("Listen Free Sign",
                        userInfoTemplate.data.testAb.get("PREFS_AB_TEST_SONG"));
                AnalyticsTracker.getInstance().setProperty("Listen Guide",
                        userInfoTemplate.data.testAb.get("PREFS_AB_TEST_SONG_MASK"));
            }
        }
    }

    private UserInfoTemplate getTokenTemplate() {
        // Returns the template only when a token is set. Unlike the public getters, it does not
        // check the login field u.
        if (userInfoTemplate == null || TextUtils.isEmpty(userInfoTemplate.data.tok)) {
            return null;
        }
        return userInfoTemplate;
    }

    public String getGuaid() {
        if (userInfoTemplate == null) {
            return "";
        }
        if (userInfoTemplate.data == null) {
            return "";
        }
        if (TextUtils.isEmpty(userInfoTemplate.data.guaid)) {
            return "";
        }
        return userInfoTemplate.data.guaid;
    }

    public int getCredits() {
        int credits = 0;
        if (userInfoTemplate != null && userInfoTemplate.data != null) {
            credits = userInfoTemplate.data.credits;
        }
        return credits;
    }

    public boolean hasBabies() {
        // True when a template is loaded and its baby list is non-empty. Expects data and the list
        // to be non-null once a template exists.
        if (userInfoTemplate == null || userInfoTemplate.data.b.size() == 0) {
            return false;
        }
        return true;
    }

    public boolean isLoggedIn() {
        // Login is decided by a non-empty u field, not by id or token. Most getters below return a
        // default whenever this is false.
        return userInfoTemplate != null &&
                userInfoTemplate.data != null &&
                !TextUtils.isEmpty(userInfoTemplate.data.u);
    }

    public boolean hasMobile() {
        return !TextUtils.isEmpty(userInfoTemplate.data.mobile);
    }

    public String getMobile() {
        if (userInfoTemplate == null) {
            return "";
        }
        if (userInfoTemplate.data == null) {
            return "";
        }
        return userInfoTemplate.data.mobile;
    }

    public boolean hasNick() {
        return userInfoTemplate != null && userInfoTemplate.data != null
                && !TextUtils.isEmpty(userInfoTemplate.data.nick);
    }

    public boolean isGuestWithoutMobile() {
        // Reads data directly without null checks, so a template must be loaded before calling.
        return "guest".equals(userInfoTemplate.data.typ) &&
                TextUtils.isEmpty(userInfoTemplate.data.mobile);
    }

    /**
     * Linear search by id. When no baby matches, the index stays 0 and the first baby is chosen.
     * setChosenBabyIndex then saves and broadcasts the choice; Java monitors are reentrant, so
     * calling it while holding the lock does not block.
     */
    public void chooseBabyById(final String bid) {
        synchronized (lock) {
            int index = 0;
            chosenBabyIndex = index;
            for (UserInfoTemplate.BabyInfoData baby : userInfoTemplate.data.b) {
                if (baby._id.equals(bid)) {
                    chosenBabyIndex = index;
                    break;
                }
                ++index;
            }
            setChosenBabyIndex(chosenBabyIndex);
        }
    }

    public String getUserId() {
        // Empty rather than null when logged out, so push alias and analytics receive an empty id.
        return !isLoggedIn() ? "" : userInfoTemplate.data._id;
    }

    public String getToken() {
        return !isLoggedIn() ? "" : userInfoTemplate.data.tok;
    }

    public String getNick() {
        // Trimmed nickname; empty when logged out or when no nickname is set.
        return !isLoggedIn() || userInfoTemplate.data.nick == null ? "" : userInfoTemplate.data.nick.trim();
    }

    public String getCity() {
        return !isLoggedIn() ? "" : userInfoTemplate.data.city;
    }

    public String getAvatar() {
        return !isLoggedIn() ? null : userInfoTemplate.data.ava;
    }

    public String getUValue() {
        return !isLoggedIn() ? null : userInfoTemplate.data.u;
    }

    public String getUserInfoSegP() {
        return !isLoggedIn() ? null : userInfoTemplate.data.userInfoSegP;
    }

    public String getDesc() {
        // A logged-out user gets a fixed prompt asking them to log in to see the signature; a
        // logged-in user with no signature gets an empty string.
        if (!isLoggedIn()) {
            return "请登录后查看个人签名";
        }

        String desc = userInfoTemplate.data.desc;

        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }

        return desc;
    }

    public String getBg() {
        return !isLoggedIn() ? "" : userInfoTemplate.data.bg;
    }

    public long[] getForumInfos() {
        // Always four counts in the order thread, reply, sel, fav; all zero when logged out.
        long[] infos = new long[4];
        if (isLoggedIn()) {
            infos[0] = userInfoTemplate.data.forum.thread;
            infos[1] = userInfoTemplate.data.forum.reply;
            infos[2] = userInfoTemplate.data.forum.sel;
            infos[3] = userInfoTemplate.data.forum.fav;
        }
        return infos;
    }

    public boolean isMember() {
        // Any non-empty status counts, whatever its value, so an "expired" status still makes this
        // true; the status text itself comes from getMembershipStatus.
        return isLoggedIn() && userInfoTemplate.data.membership != null
                && !TextUtils.isEmpty(userInfoTemplate.data.membership.status);
    }

    public String getMembershipStatus() {
        return !isMember() ? "" : userInfoTemplate.data.membership.status;
    }

    public String getDuets() {
        return !isMember() ? "" : userInfoTemplate.data.membership.duets;
    }

    public ArrayList<String> getTags() {
        // A new empty list when logged out; otherwise the template's own list, which may be null.
        return !isLoggedIn() ? new ArrayList<String>() : userInfoTemplate.data.tag;
    }

    public String getType2() {
        return !isLoggedIn() ? null : userInfoTemplate.data.typ;
    }

    public boolean isGuest() {
        return "guest".equals(getLoginType());
    }

    public boolean isWechat() {
        return "wechat".equals(getLoginType());
    }

    public boolean isThirdPartyLogin() {
        boolean result = false;
        if (isLoggedIn()) {
            // wechat, weibo, qq and email count as third-party logins. guest, mobile and any other
            // type give false.
            switch (userInfoTemplate.data.typ) {
                case "wechat":
                case "weibo":
                case "qq":
                case "email":
                    result = true;
                    break;
                case "guest":
                case "mobile":
                    break;

            }
        }
        return result;
    }

    public String getLoginType() {
        return !isLoggedIn() ? null : userInfoTemplate.data.typ;
    }

    public int getBabyCount() {
        // Zero when logged out or when there are no babies.
        return !isLoggedIn() || !hasBabies() ? 0 : userInfoTemplate.data.b.size();
    }

    private void clearPushState() {
        // The alias is cleared through the alias manager only when SystemUtils.isMiui is false.
        // The push alias is always unset through JlglPushManager.
        if (!SystemUtils.isMiui()) {
            pushAliasManager.requestSetAlias("");
        }
        JlglPushManager.unsetMiPushAlias();
    }

    /**
     * Sign-out tracking and the video-favorite report run first, while the account is still
     * loaded. Then, under the lock, the id goes to LST_UID, push and crash-report identity are
     * cleared, session fields are stripped and the template is dropped; the chosen index is reset
     * and the user tables are cleared. Third-party logouts, the bus event and the video time reset
     * follow outside the lock. With no template loaded, only the per-account steps are skipped.
     */
    public void logout(Context context) {
        AnalyticsTracker.getInstance().trackEvent("Sign Out");
        VideoFavClient.getInstance().reportServerAndClearDataAfterLoginOut();

        synchronized (lock) {
            if (userInfoTemplate != null) {
                // Saved so that clearChosenBabyIfUserChanged keeps the baby choice when the same
                // account logs in again.
                PrefsUtils.putStringAsync("LST_UID", userInfoTemplate.data._id);

                clearPushState();

                CrashReporter.setUserName("");
                CrashReporter.setUserIdentifier("");

                userInfoTemplate.logout();
                // Fields are nulled on the object itself as well as dropping the reference, so a
                // caller still holding the old template from getUserInfoTemplate sees no id, login
                // field, segment values or groups.
                userInfoTemplate.data._id = null;
                userInfoTemplate.data.u = null;
                userInfoTemplate.data.userInfoSegP = null;
                userInfoTemplate.data.userInfoSegType = null;
                userInfoTemplate.data.groups = null;
                userInfoTemplate = null;
            }

            chosenBabyIndex = 0;

            AppDatabaseManager.getInstance().clearUserTables();
        }

        QqLoginManager.getInstance().logout(context);

        // Unregisters the app from the WeChat API, using the login app id.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXEntryActivity.WEI_XIN_LOGIN_APP_ID);
        api.unregisterApp();

        RxBus.getInstance().post(new SourceEvent(4099));

        //通知有赞 SDK 退出登录
        com.youzan.androidsdk.YouzanSDK.userLogout(AppContext.getContext());

        // Resets video time control to the first option value and turns it off before the next
        // account starts.
        VideoTimeControl.getInstance().setCtrlTime(VideoTimeControl.VIDEO_OPTION_VALUES[0]);
        VideoTimeControl.getInstance().setTimeControlOn(false);
    }

    private boolean hasUserData() {
        return userInfoTemplate != null && userInfoTemplate.data != null;
    }

    private boolean hasBabyData() {
        // Unlike hasBabies, this also checks that data and the baby list are non-null.
        return hasUserData() && userInfoTemplate.data.b != null
                && userInfoTemplate.data.b.size() > 0;
    }

    private static final String CUR_CHOSEN_BABY_INDEX =
            "CUR_CHOSEN_BABY_INDEX";
    private static final String CUR_CHOSEN_BABY_ID =
            "CUR_CHOSEN_BABY_ID";

    /**
     * 从preference中读取宝宝id，再在宝宝列表中找到宝宝的idx
     */
    public int loadChosenBabyIndex() {
        // A saved id takes precedence over a saved index. If a baby with that id exists, its
        // current position is used, and the index preference is rewritten when the baby has moved.
        // With no saved id, an in-range index is kept and its baby's id recorded. A negative
        // index, an empty list, an unmatched id or an out-of-range index all fall through to 0.
        // Example: saved index 2 and id "b1" now at position 0 yields 0 and stores 0.
        synchronized (lock) {
            //选中的宝宝index
            chosenBabyIndex = PrefsUtils.getInt(CUR_CHOSEN_BABY_INDEX, 0);
            final String curChosenBabyId = PrefsUtils.getString(CUR_CHOSEN_BABY_ID, null);
            if (chosenBabyIndex < 0 || !hasBabyData()) {

            } else {
                if (curChosenBabyId != null) {
                    final int count = userInfoTemplate.data.b.size();
                    for (int i = 0; i < count; ++i) {
                        final UserInfoTemplate.BabyInfoData babyInfoData = userInfoTemplate.data.b.get(i);
                        if (babyInfoData != null) {
                            if (babyInfoData._id.equals(curChosenBabyId)) {
                                if (chosenBabyIndex != i) {
                                    chosenBabyIndex = i;
                                    PrefsUtils.putIntAsync(CUR_CHOSEN_BABY_INDEX, chosenBabyIndex);
                                }
                                return chosenBabyIndex;
                            }
                        }
                    }
                } else {
                    if (chosenBabyIndex < userInfoTemplate.data.b.size()) {
                        final String bid = userInfoTemplate.data.b.get(chosenBabyIndex)._id;
                        PrefsUtils.putStringAsync(CUR_CHOSEN_BABY_ID, bid);
                        return chosenBabyIndex;
                    }
                }
            }
            //如果未找到宝宝，或者现在使用的宝宝列表已经发生变化，将选中的宝宝index置为0
            chosenBabyIndex = 0;
            PrefsUtils.putIntAsync(CUR_CHOSEN_BABY_INDEX, chosenBabyIndex);
            return chosenBabyIndex;
        }
    }

    public void setChosenBabyIndex(int curChosenBabyIndex) {
        // Only the field write is guarded by the lock. The preference save, bus event, id save and
        // topic resubscription happen outside it. An out-of-range index is still saved, but the id
        // preference is left unchanged.
        synchronized (lock) {
            this.chosenBabyIndex = curChosenBabyIndex;
        }
        //选中的宝宝index
        PrefsUtils.putIntAsync(CUR_CHOSEN_BABY_INDEX, curChosenBabyIndex);
        RxBus.getInstance().post(new SourceEvent(4100));
        if (chosenBabyIndex < userInfoTemplate.data.b.size()) {
            final UserInfoTemplate.BabyInfoData baby = userInfoTemplate.data.b.get(chosenBabyIndex);
            PrefsUtils.putStringAsync(CUR_CHOSEN_BABY_ID, baby._id);
            AnalyticsTracker.getInstance().setProperty("Default Baby Age", baby.bd);
        }
        JlglPushManager.resubscribeTopics();
    }

    public ArrayList<UserInfoTemplate.BabyInfoData> getBabies() {
        // Returns the template's own list, or null when logged out or without babies.
        return !isLoggedIn() || !hasBabies() ? null : userInfoTemplate.data.b;
    }

    public UserInfoTemplate.BabyInfoData findBaby(final String bid) {
        // Any exception during the search, such as a baby whose _id is null, is swallowed and
        // yields null.
        try {
            if (isLoggedIn() && hasBabies()) {
                for (UserInfoTemplate.BabyInfoData baby : userInfoTemplate.data.b) {
                    if (baby._id.equals(bid)) {
                        return baby;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public String getChosenBabyNick() {
        // Empty string when the index points past the end of the list.
        return (!isLoggedIn() || !hasBabies()) ? "" :
                (chosenBabyIndex > userInfoTemplate.data.b.size() - 1) ? "" :
                        userInfoTemplate.data.b.get(chosenBabyIndex).nick;
    }

    public String getChosenBabyBirthday() {
        // Parses the ISO birthday to milliseconds and formats it as a simple date. Returns empty
        // when logged out, without babies or when the index is out of range.
        if (isLoggedIn() && hasBabies() && chosenBabyIndex < userInfoTemplate.data.b.size()) {
            final String bd = userInfoTemplate.data.b.get(chosenBabyIndex).bd;
            final long time = DateUtils.parseIsoToMillis(bd);
            return DateUtils.formatSimpleDateMillis(time);
        }
        return "";
    }

    public String getChosenBabyBirthdayShort() {
        // Same path as getChosenBabyBirthday, but formatted as year and month.
        if (isLoggedIn() && hasBabies() && chosenBabyIndex < userInfoTemplate.data.b.size()) {
            final String bd = userInfoTemplate.data.b.get(chosenBabyIndex).bd;
            final long time = DateUtils.parseIsoToMillis(bd);
            return DateUtils.formatYearMonthCompact(time);
        }
        return "";
    }

    public Date getChosenBabyBirthdayDate() {
        // Same checks as the other birthday getters, but returns null instead of an empty string.
        if (isLoggedIn() && hasBabies() && chosenBabyIndex < userInfoTemplate.data.b.size()) {
            final String bd = userInfoTemplate.data.b.get(chosenBabyIndex).bd;
            final long time = DateUtils.parseIsoToMillis(bd);
            return new Date(time);
        }
        return null;
    }

    public String getChosenBabyId() {
        synchronized (lock) {
            // Returns null when logged out or without babies, but an empty string when the index
            // is out of range; callers should treat both as no chosen baby.
            if (isLoggedIn() && hasBabies()) {
                return chosenBabyIndex >= userInfoTemplate.data.b.size() ? "" :
                        userInfoTemplate.data.b.get(chosenBabyIndex)._id;
            }
            return null;
        }
    }

    public String getChosenBabyAvatar() {
        synchronized (lock) {
            return !isLoggedIn() || !hasBabies() || chosenBabyIndex >= userInfoTemplate.data.b.size() ? null :
                    userInfoTemplate.data.b.get(chosenBabyIndex).ava;
        }
    }

    public String getChosenBabyAgeLabel() {
        // There is no explicit range check here: an out-of-range index or an unparsable birthday
        // lands in the catch and returns an empty string.
        if (isLoggedIn() && hasBabies()) {
            try {
                final long time = DateUtils.parseIsoToMillis(userInfoTemplate.data.b.get(chosenBabyIndex).bd);
                final Date date = new Date(time);
                return AgeUtil.formatAge(date);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    public int getChosenBabyAge() {
        // Age in whole years from AgeUtil. Defaults to 1 when logged out, without babies, or when
        // the lookup or parse throws. getBabies is non-null here because both checks have already
        // passed.
        synchronized (lock) {
            if (isLoggedIn() && hasBabies()) {
                try {
                    final long time = DateUtils.parseIsoToMillis(getBabies().get(chosenBabyIndex).bd);
                    final Date date = new Date(time);
                    return AgeUtil.getAgeInYears(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            } else {
                return 1;
            }
        }
    }

    public boolean isBabyOlderThanTwo() {
        // Because of the fallback age of 1, this is false when no baby is available.
        return getChosenBabyAge() > 2;
    }

    public int getBabyAgeCode() {
        // Age minus one, capped at 5: age 1 gives 0, age 3 gives 2 and age 9 gives 5. Age 0 gives
        // -1, since there is no lower clamp.
        final int code = getChosenBabyAge() - 1;
        return code > 5 ? 5 : code;
    }

    public boolean isBabyAgeOneToTwo() {
        final int age = getChosenBabyAge();
        // Age is an int, so only an age of exactly 2 returns true.
        return age > 1 && age <= 2;
    }

    public boolean isBabyUnderTwo() {
        final int age = getChosenBabyAge();
        // True for ages 0 and 1, which includes the fallback age of 1.
        return age >= 0 && age <= 1;
    }

    public void clearGroups() {
        synchronized (lock) {
            // Empties the group list in place; requires a loaded template with a non-null groups
            // list.
            userInfoTemplate.data.groups.clear();
        }
    }

    public boolean hasGroups() {
        synchronized (lock) {
            return isLoggedIn() && userInfoTemplate.data.groups != null
                    && userInfoTemplate.data.groups.size() > 0;
        }
    }

    public String getFirstGroupId() {
        synchronized (lock) {
            // Id of the first group, or null when logged out or when there are no groups.
            return isLoggedIn() && userInfoTemplate.data.groups != null &&
                    userInfoTemplate.data.groups.size() > 0 ? userInfoTemplate.data.groups.get(0)._id : null;
        }
    }

    public boolean isWechatBound() {
        synchronized (lock) {
            // True only when the bind map holds Boolean.TRUE under "wechat"; a missing key or
            // false gives false.
            return isLoggedIn() && userInfoTemplate.data.bind != null &&
                    userInfoTemplate.data.bind.size() > 0 && Boolean.TRUE.equals(userInfoTemplate.data.bind.get("wechat"));
        }
    }

    public String getFirstGroupTitle() {
        synchronized (lock) {
            return isLoggedIn() && userInfoTemplate.data.groups != null &&
                    userInfoTemplate.data.groups.size() > 0 ? userInfoTemplate.data.groups.get(0).title : null;
        }
    }

    /**
     * 如果存在则替换，否则添加到末尾
     */
    public void addOrReplaceGroup(GroupInfoTemplate groupInfoTemplate) {
        // Requires a login and non-null input. Matching uses GroupData.equals; a match is removed
        // and the new data appended, so a replaced group moves to the end. With a null or empty
        // list, a list is created if needed and the group is added.
        synchronized (lock) {
            if (!isLoggedIn() || groupInfoTemplate == null) return;
            if (userInfoTemplate.data.groups != null && userInfoTemplate.data.groups.size() > 0) {
                final Iterator<GroupInfoTemplate.GroupData> it = userInfoTemplate.data.groups.iterator();
                while (it.hasNext()) {
                    final GroupInfoTemplate.GroupData group = it.next();
                    if (group.equals(groupInfoTemplate.data)) {
                        it.remove();
                        break;
                    }
                }
                userInfoTemplate.data.groups.add(groupInfoTemplate.data);
            } else {
                if (userInfoTemplate.data.groups == null) {
                    userInfoTemplate.data.groups = new ArrayList<>();
                }
                userInfoTemplate.data.groups.add(groupInfoTemplate.data);
            }
        }
    }

    public void setWechatBind(boolean isWechatBound) {
        // Changes only the in-memory bind map, and only when that map exists; nothing is persisted
        // here.
        synchronized (lock) {
            if (userInfoTemplate != null && userInfoTemplate.data != null) {
                if (userInfoTemplate.data.bind != null) {
                    userInfoTemplate.data.bind.put("wechat", isWechatBound);
                }
            }

        }
    }

    /**
     * A new, empty course progress record of the chosen baby.
     */
    public CourseProgressTemplate getCourseProgressTemplate() {
        CourseProgressTemplate template = new CourseProgressTemplate();
        // The id comes from getChosenBabyId, so it is null when logged out or without babies and
        // empty when the index is out of range.
        template.bid = getChosenBabyId();
        return template;
    }
}
