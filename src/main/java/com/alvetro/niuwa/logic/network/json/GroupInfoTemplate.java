/*
 * Models a group-info response: an int status code plus a GroupData payload describing one group,
 * its members, recent records, activity and learning rates, and per-key detail maps. GroupData is
 * Parcelable, so it can be passed between Android components. writeToParcel and the Parcel
 * constructor walk the same fields in the same order. A field added to one must be added at the
 * same position in the other, or every later read shifts. Equality and hashing of a group depend
 * on its _id alone.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GroupInfoTemplate {
    public int code;
    public GroupData data;

    public static class GroupData implements Parcelable {
        public String _id;
        public GroupAgeTemplate age;
        public String desc;
        public String uid;
        public float learn0rate;
        public float active0rate;
        public int done7; // 最近7天打卡人次
        public ArrayList<GroupRecTemplate> rec = new ArrayList<>(); // 最近打卡
        public float active7; // 最近7天活跃率
        public HashMap<String, Float> learn7detail = new HashMap<>();
        public com.alvetro.niuwa.logic.network.json.CourseTemplate task;
        public String cts;
        public ArrayList<GroupRecTemplate> active0 = new ArrayList<>(); // 本班最近活跃
        public String title;
        public int max; // 最大人数
        public String weekts;
        public String ava;
        public HashMap<String, Float> active7detail = new HashMap<>();
        public int maxage;
        public ArrayList<GroupMemberTemplate> members = new ArrayList<>();
        public int minage;
        public String bg;
        public ArrayList<GroupRecTemplate> learn0 = new ArrayList<>(); // 本班最近学习
        public float learn7; // 最近7天学习率
        public HashMap<String, Integer> done7detail = new HashMap<>();
        public boolean full;
        public UserInfoTemplate.UserData owner;
        public String active0txt;
        public String learn0txt;
        public String active7txt;
        public String learn7txt;
        public String done7txt;
        public boolean verifycode;
        public String code;
        public int memberscount; // 当前人数

        public GroupData() {}

        /**
         * Rebuilds a group from a Parcel written by writeToParcel, reading each field in the
         * identical order. The list fields already hold empty ArrayLists from their initializers,
         * which run before this body, so readTypedList can fill them in place.
         */
        protected GroupData(Parcel in) {
            _id = in.readString();
            age = in.readParcelable(GroupAgeTemplate.class.getClassLoader());
            desc = in.readString();
            uid = in.readString();
            learn0rate = in.readFloat();
            active0rate = in.readFloat();
            done7 = in.readInt();
            in.readTypedList(rec, GroupRecTemplate.CREATOR);
            active7 = in.readFloat();
            // readHashMap returns an untyped map rebuilt from the type tags that writeMap stored,
            // so each Float written for learn7detail reads back as a Float; the same holds for
            // active7detail and for the Integer values of done7detail.
            learn7detail = in.readHashMap(HashMap.class.getClassLoader());
            task = in.readParcelable(CourseTemplate.class.getClassLoader());
            cts = in.readString();
            in.readTypedList(active0, GroupRecTemplate.CREATOR);
            title = in.readString();
            max = in.readInt();
            weekts = in.readString();
            ava = in.readString();
            active7detail = in.readHashMap(HashMap.class.getClassLoader());
            maxage = in.readInt();
            in.readTypedList(members, GroupMemberTemplate.CREATOR);
            minage = in.readInt();
            bg = in.readString();
            in.readTypedList(learn0, GroupRecTemplate.CREATOR);
            learn7 = in.readFloat();
            done7detail = in.readHashMap(HashMap.class.getClassLoader());
            // Booleans travel as ints: full reads true only for 1, and verifycode reads true for
            // any non-zero value. writeToParcel writes 1 or 0 for both, so the two tests agree on
            // every value it produced.
            full = in.readInt() == 1;
            owner = in.readParcelable(UserInfoTemplate.UserData.class.getClassLoader());
            active0txt = in.readString();
            learn0txt = in.readString();
            active7txt = in.readString();
            learn7txt = in.readString();
            done7txt = in.readString();
            verifycode = in.readInt() != 0;
            code = in.readString();
            memberscount = in.readInt();
        }

        /**
         * Two groups are equal when their _id values match, whatever their other fields hold.
         * EqualsBuilder treats two null ids as equal, and a null argument or another type fails
         * the instanceof test and yields false.
         */
        @Override
        public boolean equals(Object obj) {
            boolean ret = false;

            if (!(obj instanceof GroupData)) {
                ret = false;
            } else {
                if (obj == this) {
                    ret = true;
                } else {
                    GroupData rhs = (GroupData) obj;
                    ret = new EqualsBuilder().append(_id, rhs._id).isEquals();
                }
            }
            return ret;
        }

        /**
         * Hashes only _id, matching equals, so a group can serve as a HashMap key. HashCodeBuilder
         * starts at 17 and multiplies by 31 for each appended value, so a null _id gives 17 * 31 =
         * 527.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31).append(_id).toHashCode();
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes every field in the order the Parcel constructor reads it, and passes flags on to
         * the nested Parcelables. Typed lists go through each element's own writeToParcel, and
         * maps go through writeMap.
         */
        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeParcelable(age, flags);
            dest.writeString(desc);
            dest.writeString(uid);
            dest.writeFloat(learn0rate);
            dest.writeFloat(active0rate);
            dest.writeInt(done7);
            dest.writeTypedList(rec);
            dest.writeFloat(active7);
            dest.writeMap(learn7detail);
            dest.writeParcelable(task, flags);
            dest.writeString(cts);
            dest.writeTypedList(active0);
            dest.writeString(title);
            dest.writeInt(max);
            dest.writeString(weekts);
            dest.writeString(ava);
            dest.writeMap(active7detail);
            dest.writeInt(maxage);
            dest.writeTypedList(members);
            dest.writeInt(minage);
            dest.writeString(bg);
            dest.writeTypedList(learn0);
            dest.writeFloat(learn7);
            dest.writeMap(done7detail);
            dest.writeInt(full ? 1 : 0);
            dest.writeParcelable(owner, flags);
            dest.writeString(active0txt);
            dest.writeString(learn0txt);
            dest.writeString(active7txt);
            dest.writeString(learn7txt);
            dest.writeString(done7txt);
            dest.writeInt(verifycode ? 1 : 0);
            dest.writeString(code);
            dest.writeInt(memberscount);
        }

        /**
         * Android looks up this static CREATOR field to rebuild GroupData from a Parcel and to
         * allocate typed arrays.
         */
        public static final Parcelable.Creator<GroupData> CREATOR = new Parcelable.Creator<GroupData>() {
            @Override
            public GroupData createFromParcel(Parcel source) {
                return new GroupData(source);
            }

            @Override
            public GroupData[] newArray(int size) {
                return new GroupData[size];
            }
        };
    }
}
