/*
 * Holds a user profile response (a status code plus a UserData payload) and moves it between the
 * app database, the PrefsUtils key-value store and Android parcels. loadFromDb rebuilds it from
 * the user row and the baby and group rows stored under the same uid. loadLocal rebuilds it from
 * one prefs key per field, with babies and tags stored as a count key plus index-suffixed keys;
 * logout removes those same keys. serialize hands the whole object to
 * AppDatabaseManager.saveUserInfo. Each nested type writes its parcel in a fixed order that its
 * Parcel constructor must read back in exactly the same order.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.db.AppDatabaseManager;
import com.alvetro.niuwa.logic.db.daometa.BabyInfo;
import com.alvetro.niuwa.logic.db.daometa.GroupInfo;
import com.alvetro.niuwa.logic.db.daometa.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserInfoTemplate implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across class changes, as
     * long as this value stays the same.
     */
    private static final long serialVersionUID = -4334767760241481106L;

    /**
     * Both loaders set this to 0 on the objects they rebuild.
     */
    public int code;

    /**
     * Returns null when there is no user row or its uid is empty. The template is built before
     * that check and discarded on that path. Otherwise every field, including the forum and
     * membership parts, is copied from the row, and the baby and group lists are fetched with that
     * row's uid.
     */
    public static UserInfoTemplate loadFromDb() {
        UserInfoTemplate userInfoTemplate = new UserInfoTemplate();
        userInfoTemplate.code = 0;
        userInfoTemplate.data = new UserInfoTemplate.UserData();
        UserInfo userInfo = AppDatabaseManager.getInstance().getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUid())) {
            userInfoTemplate = null;
        } else {
            userInfoTemplate.data._id = userInfo.getUid();
            userInfoTemplate.data.nick = userInfo.getNick();
            userInfoTemplate.data.access_token = userInfo.getAccessToken();
            userInfoTemplate.data.tok = userInfo.getJToken();
            userInfoTemplate.data.ava = userInfo.getAva();
            userInfoTemplate.data.typ = userInfo.getTyp();
            userInfoTemplate.data.tts = userInfo.getTts();
            userInfoTemplate.data.u = userInfo.getUValue();
            userInfoTemplate.data.isNew = userInfo.getIsNew();
            userInfoTemplate.data.userInfoSegP = userInfo.getSegp();
            userInfoTemplate.data.userInfoSegType = userInfo.getSegType();
            userInfoTemplate.data.city = userInfo.getCity();
            userInfoTemplate.data.desc = userInfo.getDesc();
            userInfoTemplate.data.bg = userInfo.getBg();
            userInfoTemplate.data.guaid = userInfo.getGuaId();
            userInfoTemplate.data.mobile = userInfo.getMobile();

            // Tags are kept in the row as one string and turned back into a list by
            // StringUtils.splitList.
            userInfoTemplate.data.tag = StringUtils.splitList(userInfo.getTagStrs());

            // Forum and membership are always built fresh here, so a template returned by this
            // method never has them null.
            userInfoTemplate.data.forum = new ForumPart();
            userInfoTemplate.data.forum.thread = userInfo.getForumThread();
            userInfoTemplate.data.forum.reply = userInfo.getForumReply();
            userInfoTemplate.data.forum.sel = userInfo.getForumSel();
            userInfoTemplate.data.forum.fav = userInfo.getForumFav();
            userInfoTemplate.data.forum.done = userInfo.getForumDone();
            userInfoTemplate.data.grptask = userInfo.getKeyGrpTask();
            userInfoTemplate.data.cts = userInfo.getCts();

            userInfoTemplate.data.membership = new Membership();
            userInfoTemplate.data.membership.status = userInfo.getMemberShipStatus();
            userInfoTemplate.data.membership.duets = userInfo.getMemberShipDuets();

            userInfoTemplate.data._id = userInfo.getUid();
            // The enhanced for loop needs a non-null list from getBabyInfos. Each BabyInfo goes
            // through the six-argument constructor, so gender is carried over.
            List<BabyInfo> babyInfoList = AppDatabaseManager.getInstance().getBabyInfos(userInfo.getUid());
            ArrayList<BabyInfoData> babyInfoDatas = new ArrayList<>();
            for (BabyInfo babyInfo: babyInfoList) {
                BabyInfoData babyInfoData = new BabyInfoData(babyInfo.getId(), babyInfo.getNick(), babyInfo.getBirthday(), babyInfo.getParent(), babyInfo.getAvatar(), babyInfo.getGender());
                babyInfoDatas.add(babyInfoData);
            }
            userInfoTemplate.data.b = babyInfoDatas;

            List<GroupInfo> groupInfoList = AppDatabaseManager.getInstance().getGroupInfos(userInfo.getUid());
            ArrayList<GroupInfoTemplate.GroupData> groupDatas = new ArrayList<>();
            for (GroupInfo groupInfo: groupInfoList) {
                // Only _id and title are filled for each group; any other GroupData fields keep
                // their defaults.
                GroupInfoTemplate.GroupData groupData = new GroupInfoTemplate.GroupData();
                groupData._id = groupInfo.getGroupId();
                groupData.title = groupInfo.getTitle();
                groupDatas.add(groupData);
            }
            userInfoTemplate.data.groups = groupDatas;
        }

        return userInfoTemplate;
    }

    /**
     * Returns null when USER_ID is absent. The baby list is read before that check and is dropped
     * with the template. Any field whose key is missing gets the getter's default: null for
     * strings, false for USER_NEW and 0 for the forum counters.
     */
    public static UserInfoTemplate loadLocal() {
        UserInfoTemplate userInfoTemplate = new UserInfoTemplate();
        userInfoTemplate.code = 0;
        userInfoTemplate.data = new UserInfoTemplate.UserData();
        userInfoTemplate.data.b = UserInfoTemplate.loadBabyInfo();
        userInfoTemplate.data._id = PrefsUtils.getString("USER_ID", null);
        if (userInfoTemplate.data._id == null) {
            userInfoTemplate = null;
        } else {
            userInfoTemplate.data.nick = PrefsUtils.getString("USER_NICK", null);
            userInfoTemplate.data.access_token = PrefsUtils.getString("USER_ACCESS_TOKEN", null);
            userInfoTemplate.data.tok = PrefsUtils.getString("USER_TOKEN", null);
            userInfoTemplate.data.ava = PrefsUtils.getString("USER_AVA", null);
            userInfoTemplate.data.typ = PrefsUtils.getString("USER_TYP", null);
            userInfoTemplate.data.tts = PrefsUtils.getString("USER_TTS", null);
            userInfoTemplate.data.u = PrefsUtils.getString("USER_U", null);
            userInfoTemplate.data.isNew = PrefsUtils.getBoolean("USER_NEW", false);
            userInfoTemplate.data.userInfoSegP = PrefsUtils.getString("USER_P", null);
            userInfoTemplate.data.userInfoSegType = PrefsUtils.getString("USER_TYPE", null);
            userInfoTemplate.data.city = PrefsUtils.getString("USER_CITY", null);
            userInfoTemplate.data.desc = PrefsUtils.getString("USER_DESC", null);
            userInfoTemplate.data.bg = PrefsUtils.getString("USER_BG", null);

            userInfoTemplate.data.forum = new ForumPart();
            // Only the four counters are read from prefs; forum.done stays at its default of
            // false.
            userInfoTemplate.data.forum.thread = PrefsUtils.getLong("USER_FORUM_THREAD", 0);
            userInfoTemplate.data.forum.reply = PrefsUtils.getLong("USER_FORUM_REPLY", 0);
            userInfoTemplate.data.forum.sel = PrefsUtils.getLong("USER_FORUM_SEL", 0);
            userInfoTemplate.data.forum.fav = PrefsUtils.getLong("USER_FORUM_FAV", 0);
            userInfoTemplate.data.tag = loadUserTags();
        }

        return userInfoTemplate;
    }

    /**
     * Reads USER_TAG_COUNT, then USER_TAG0 through USER_TAG{count-1}. For example, a count of 2
     * reads "USER_TAG0" and "USER_TAG1", and a missing entry becomes "". The result is never null:
     * a count of zero or below gives an empty list.
     */
    public static ArrayList<String> loadUserTags() {
        ArrayList<String> ret = new ArrayList<>();
        int size = PrefsUtils.getInt("USER_TAG_COUNT", 0);
        if (size == 0) {
            return ret;
        }

        for (int i = 0; i < size; i++) {
            String item = PrefsUtils.getString("USER_TAG" + i, "");
            ret.add(item);
        }

        return ret;
    }

    /**
     * Each baby i takes five keys with the index appended, so index 1 reads USER_BABY_ID1,
     * USER_BABY_NICK1, USER_BABY_BIRTH_DAY1, USER_BABY_PRT1 and USER_BABY_AVA1. A missing key
     * becomes "". The five-argument constructor is used, so gender stays null on every entry.
     */
    public static ArrayList<BabyInfoData> loadBabyInfo() {
        ArrayList<BabyInfoData> ret = new ArrayList<>();
        int size = PrefsUtils.getInt("USER_BABY_COUNT", 0);
        if (size == 0) {
            return ret;
        }

        for (int i = 0; i < size; i++) {
            String id = PrefsUtils.getString("USER_BABY_ID" + i, "");
            String nick = PrefsUtils.getString("USER_BABY_NICK" + i, "");
            String bd = PrefsUtils.getString("USER_BABY_BIRTH_DAY" + i, "");
            String prt = PrefsUtils.getString("USER_BABY_PRT" + i, "");
            String ava = PrefsUtils.getString("USER_BABY_AVA" + i, "");
            BabyInfoData item = new BabyInfoData(id, nick, bd, prt, ava);
            ret.add(item);
        }
        return ret;
    }

    /**
     * Profile payload. Field names double as Gson JSON keys, apart from isNew. The type can travel
     * either as a parcel or through Java serialization.
     */
    public static class UserData implements Parcelable, Serializable {
        /**
         * Collection fields start out empty, so a UserData built by the no-arg constructor has
         * non-null lists and map until something assigns them.
         */
        public ArrayList<BabyInfoData> b = new ArrayList<>();
        public String _id;
        public String nick;
        public String access_token;
        public String tok;
        public String ava;
        public String typ;
        public String tts;
        public String u;
        /**
         * "new" is a Java keyword, so the field takes another name and this annotation maps it
         * back to the JSON key.
         */
        @SerializedName("new")
        public boolean isNew;
        public String userInfoSegP;
        public String userInfoSegType;
        public String city;
        public String desc;
        public String bg;
        public ForumPart forum;
        public ArrayList<String> tag = new ArrayList();
        public ArrayList<GroupInfoTemplate.GroupData> groups = new ArrayList<>();
        public boolean grptask;
        public String cts;
        public int credits;
        public HashMap<String, String> testAb = new HashMap<>();
        public String mobile;
        public String guaid;
        public HashMap<String, Boolean> bind;
        public boolean referral;
        public boolean referrer;
        public Membership membership;
        public String mask;

        public UserData() {

        }

        /**
         * Reads in exactly the order writeToParcel writes. A new field must go into the same
         * position in both methods, or every field after it is read out of step.
         */
        protected UserData(Parcel in) {
            b = in.createTypedArrayList(BabyInfoData.CREATOR);
            _id = in.readString();
            nick = in.readString();
            access_token = in.readString();
            tok = in.readString();
            ava = in.readString();
            typ = in.readString();
            tts = in.readString();
            u = in.readString();
            // Booleans travel as one byte: 1 for true, 0 for false, and any nonzero byte reads
            // back as true.
            isNew = in.readByte() != 0;
            userInfoSegP = in.readString();
            userInfoSegType = in.readString();
            city = in.readString();
            desc = in.readString();
            bg = in.readString();
            guaid = in.readString();
            mobile = in.readString();
            // Nested parcelables are read with their own class loader; a null that was written
            // comes back as null.
            forum = in.readParcelable(ForumPart.class.getClassLoader());
            tag = in.createStringArrayList();
            groups = in.createTypedArrayList(GroupInfoTemplate.GroupData.CREATOR);
            grptask = in.readByte() != 0;
            cts = in.readString();
            credits = in.readInt();
            // bind was written with writeSerializable, so it comes back as a plain Serializable
            // and is cast without a type check.
            bind = (HashMap<String, Boolean>) in.readSerializable();
            referral = in.readByte() != 0;
            referrer = in.readByte() != 0;
            membership = in.readParcelable(Membership.class.getClassLoader());
            mask = in.readString();
        }

        /**
         * Parcelable requires this static CREATOR to rebuild instances and arrays from a parcel.
         */
        public static final Creator<UserData> CREATOR = new Creator<UserData>() {
            @Override
            public UserData createFromParcel(Parcel in) {
                return new UserData(in);
            }

            @Override
            public UserData[] newArray(int size) {
                return new UserData[size];
            }
        };

        @Override
        public String toString() {
            // Prints only the fields from b through city; the remaining fields do not appear.
            return "UserData{" +
                    "b=" + b +
                    ", _id='" + _id + '\'' +
                    ", nick='" + nick + '\'' +
                    ", access_token='" + access_token + '\'' +
                    ", tok='" + tok + '\'' +
                    ", ava='" + ava + '\'' +
                    ", typ='" + typ + '\'' +
                    ", tts='" + tts + '\'' +
                    ", u='" + u + '\'' +
                    ", isNew=" + isNew +
                    ", userInfoSegP='" + userInfoSegP + '\'' +
                    ", userInfoSegType='" + userInfoSegType + '\'' +
                    ", city='" + city + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here is the wire format read by UserData(Parcel). b and groups go
            // through typed lists, so their element types' own writeToParcel methods define the
            // inner layout.
            dest.writeTypedList(b);
            dest.writeString(_id);
            dest.writeString(nick);
            dest.writeString(access_token);
            dest.writeString(tok);
            dest.writeString(ava);
            dest.writeString(typ);
            dest.writeString(tts);
            dest.writeString(u);
            dest.writeByte((byte) (isNew ? 1 : 0));
            dest.writeString(userInfoSegP);
            dest.writeString(userInfoSegType);
            dest.writeString(city);
            dest.writeString(desc);
            dest.writeString(bg);
            dest.writeString(guaid);
            dest.writeString(mobile);
            dest.writeParcelable(forum, flags);
            dest.writeStringList(tag);
            dest.writeTypedList(groups);
            dest.writeByte((byte) (grptask ? 1 : 0));
            dest.writeString(cts);
            dest.writeInt(credits);
            dest.writeSerializable(bind);
            dest.writeByte((byte) (referral ? 1 : 0));
            dest.writeByte((byte) (referrer ? 1 : 0));
            dest.writeParcelable(membership, flags);
            dest.writeString(mask);
        }
    }

    /**
     * Four long forum counters and a done flag. In the parcel, done is written as an int of 1 or
     * 0, not as a byte.
     */
    public static class ForumPart implements Parcelable, Serializable {

        public long thread;
        public long reply;
        public long sel;
        public long fav;
        public boolean done;

        public ForumPart() {

        }

        /**
         * Private, so the CREATOR below is its only caller. It reads the four longs and then the
         * int flag, in write order.
         */
        private ForumPart(Parcel in) {
            thread = in.readLong();
            reply = in.readLong();
            sel = in.readLong();
            fav = in.readLong();
            done = in.readInt() != 0;
        }

        public static final Creator<ForumPart> CREATOR = new Creator<ForumPart>() {
            @Override
            public ForumPart createFromParcel(Parcel in) {
                return new ForumPart(in);
            }

            @Override
            public ForumPart[] newArray(int size) {
                return new ForumPart[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(thread);
            dest.writeLong(reply);
            dest.writeLong(sel);
            dest.writeLong(fav);
            dest.writeInt(done ? 1 : 0);
        }
    }

    /**
     * Two string fields. Their parcel order is status and then duets, in both writeToParcel and
     * Membership(Parcel).
     */
    public static class Membership implements Parcelable, Serializable {

        public static final Creator<Membership> CREATOR = new Creator<Membership>() {
            @Override
            public Membership createFromParcel(Parcel in) {
                return new Membership(in);
            }

            @Override
            public Membership[] newArray(int size) {
                return new Membership[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeString(duets);
        }

        public Membership(){}

        protected Membership(Parcel in){
            status = in.readString();
            duets = in.readString();
        }

        public String status;
        public String duets;
    }

    /**
     * One child record. equals and hashCode compare nick, ava, bd, prt and gender but not _id, so
     * two entries with different ids and otherwise equal fields count as equal.
     */
    public static class BabyInfoData implements Parcelable, Serializable {

        public String _id;
        public String nick;
        public String bd;
        public String prt;
        public String ava;
        public String gender;

        private BabyInfoData(Parcel in) {
            _id = in.readString();
            nick = in.readString();
            bd = in.readString();
            prt = in.readString();
            ava = in.readString();
            gender = in.readString();
        }

        /**
         * Leaves gender null; loadBabyInfo builds its entries through this constructor.
         */
        public BabyInfoData(String id, String nick, String bd, String prt, String ava) {
            this._id = id;
            this.nick = nick;
            this.bd = bd;
            this.prt = prt;
            this.ava = ava;
        }

        /**
         * Delegates to the five-argument constructor, then sets gender.
         */
        public BabyInfoData(String id, String nick, String bd, String prt, String ava, String gender) {
            this(id, nick, bd, prt, ava);
            this.gender = gender;
        }

        public static final Creator<BabyInfoData> CREATOR = new Creator<BabyInfoData>() {
            @Override
            public BabyInfoData createFromParcel(Parcel in) {
                return new BabyInfoData(in);
            }

            @Override
            public BabyInfoData[] newArray(int size) {
                return new BabyInfoData[size];
            }
        };

        @Override
        public String toString() {
            return "BabyInfoData{" +
                    "_id='" + _id + '\'' +
                    ", nick='" + nick + '\'' +
                    ", bd='" + bd + '\'' +
                    ", prt='" + prt + '\'' +
                    ", ava='" + ava + '\'' +
                    ", gender='" + gender + '\'' +
                    '}';
        }

        @Override
        public int hashCode() {
            // HashCodeBuilder needs two odd numbers. It hashes the same five fields that equals
            // compares, so equal objects get equal hashes.
            return new HashCodeBuilder(17, 31).
                    append(nick).
                    append(ava).
                    append(bd).
                    append(prt).
                    append(gender).
                    toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // The instanceof test also returns false for null.
            if (!(obj instanceof BabyInfoData)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            BabyInfoData rhs = (BabyInfoData) obj;
            return new EqualsBuilder().
                    append(nick, rhs.nick).
                    append(ava, rhs.ava).
                    append(bd, rhs.bd).
                    append(prt, rhs.prt).
                    append(gender, rhs.gender).
                    isEquals();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(nick);
            dest.writeString(bd);
            dest.writeString(prt);
            dest.writeString(ava);
            dest.writeString(gender);
        }
    }

    /**
     * Wrapper pairing a status code with a single BabyInfoData.
     */
    public static class BabyInfoDataTmp {
        public int code;
        public BabyInfoData data;
    }

    /**
     * Stays null on a newly constructed template until a loader or the JSON parser assigns it.
     */
    public UserData data;

    public void storeBabyInfos(ArrayList<UserInfoTemplate.BabyInfoData> babyInfos) {
    }

    public void serialize() {
        // Persists through AppDatabaseManager, the same manager that loadFromDb reads from.
        AppDatabaseManager.getInstance().saveUserInfo(this);
    }

    @Override
    public String toString() {
        return "UserInfoTemplate{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * Removes every prefs key that loadLocal reads, plus CUR_CHOSEN_BABY_INDEX. The baby and tag
     * counts must be read before their count keys are removed, or the indexed keys could not be
     * found. For example, a stored baby count of 2 removes ten keys, from USER_BABY_ID0 through
     * USER_BABY_AVA1.
     */
    public void logout() {
        PrefsUtils.removeKey("USER_ID");
        PrefsUtils.removeKey("USER_NICK");
        PrefsUtils.removeKey("USER_ACCESS_TOKEN");
        PrefsUtils.removeKey("USER_TOKEN");
        PrefsUtils.removeKey("USER_AVA");
        PrefsUtils.removeKey("USER_TYP");
        PrefsUtils.removeKey("USER_TTS");
        PrefsUtils.removeKey("USER_U");
        PrefsUtils.removeKey("USER_NEW");
        PrefsUtils.removeKey("USER_P");
        PrefsUtils.removeKey("USER_TYPE");
        PrefsUtils.removeKey("USER_CITY");
        PrefsUtils.removeKey("USER_DESC");
        PrefsUtils.removeKey("USER_BG");
        PrefsUtils.removeKey("USER_FORUM_THREAD");
        PrefsUtils.removeKey("USER_FORUM_REPLY");
        PrefsUtils.removeKey("USER_FORUM_SEL");
        PrefsUtils.removeKey("USER_FORUM_FAV");

        int size = PrefsUtils.getInt("USER_BABY_COUNT", 0);
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                PrefsUtils.removeKey("USER_BABY_ID" + i);
                PrefsUtils.removeKey("USER_BABY_NICK" + i);
                PrefsUtils.removeKey("USER_BABY_BIRTH_DAY" + i);
                PrefsUtils.removeKey("USER_BABY_PRT" + i);
                PrefsUtils.removeKey("USER_BABY_AVA" + i);
            }
        }
        PrefsUtils.removeKey("USER_BABY_COUNT");
        PrefsUtils.removeKey("CUR_CHOSEN_BABY_INDEX");

        int tag_size = PrefsUtils.getInt("USER_TAG_COUNT", 0);
        if (tag_size != 0) {
            for(int i =0;i<tag_size;i++) {
                PrefsUtils.removeKey("USER_TAG" + i);
            }
        }
        PrefsUtils.removeKey("USER_TAG_COUNT");
    }
}
