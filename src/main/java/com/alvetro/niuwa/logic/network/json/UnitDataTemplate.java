/*
 * Models a unit response: a code and a UnitData that describes one unit and holds its CourseData
 * list. Each course holds SubData items and may carry a WeiKe, and each sub may point at a
 * ResourseData. Every type except WeiKe is Parcelable, and for each of them writeToParcel and the
 * protected Parcel constructor must handle the same fields in the same order, because a Parcel is
 * read back by position. The status helpers compare status strings with fixed values. Most of them
 * call methods on status directly, so they expect a non-null status.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitDataTemplate implements Parcelable{
    public int code;
    public UnitData data;

    @Override
    public String toString() {
        // Prints only data, so code does not appear in the output.
        return "UnitDataTemplate{" +
                 "data=" + data +
                '}';
    }

    protected UnitDataTemplate(Parcel in) {
        code = in.readInt();
        // UnitData's class loader is needed to rebuild the nested Parcelable written by
        // writeParcelable.
        data = in.readParcelable(UnitData.class.getClassLoader());
    }

    public static final Creator<UnitDataTemplate> CREATOR = new Creator<UnitDataTemplate>() {
        @Override
        public UnitDataTemplate createFromParcel(Parcel in) {
            return new UnitDataTemplate(in);
        }

        @Override
        public UnitDataTemplate[] newArray(int size) {
            return new UnitDataTemplate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeParcelable(data, flags);
    }

    /**
     * Describes one unit: counters, display strings, a typ checked by isSingle and isRoadMap, a
     * guavatar and the courses list, all carried through a Parcel.
     */
    public static class UnitData implements Parcelable {
        public String _id;
        public int unit; //课件序数
        public int coursecount; //课件总数
        public int courseindex;
        public String icon;
        public String status; //课件解锁状态
        public String title;
        public String ctitle;
        public String intro;
        public String discuss;
        public String typ; //课件类型
        public Guavatar guavatar;
        /**
         * Starts empty, but the Parcel constructor replaces it with the list that readArrayList
         * returns.
         */
        public ArrayList<CourseData> courses = new ArrayList<CourseData>(); //课程

        protected UnitData(Parcel in) {
            _id = in.readString();
            // Fields are read in the order writeToParcel writes them, with coursecount before
            // unit, not in declaration order. Swapping two int reads would silently exchange their
            // values, for example unit 3 and coursecount 10 would come back as 10 and 3.
            coursecount = in.readInt();
            unit = in.readInt();
            courseindex = in.readInt();
            // Rebuilds the list written by writeList, using CourseData's class loader to find each
            // element's CREATOR.
            courses = in.readArrayList(CourseData.class.getClassLoader());
            icon = in.readString();
            title = in.readString();
            ctitle = in.readString();
            status = in.readString();
            intro = in.readString();
            discuss = in.readString();
            typ = in.readString();
            // Read last to match its place at the end of writeToParcel.
            guavatar = in.readParcelable(Guavatar.class.getClassLoader());
        }

        public static final Creator<UnitData> CREATOR = new Creator<UnitData>() {
            @Override
            public UnitData createFromParcel(Parcel in) {
                return new UnitData(in);
            }

            @Override
            public UnitData[] newArray(int size) {
                return new UnitData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeInt(coursecount);
            dest.writeInt(unit);
            dest.writeInt(courseindex);
            dest.writeList(courses);
            dest.writeString(icon);
            dest.writeString(title);
            dest.writeString(ctitle);
            dest.writeString(status);
            dest.writeString(intro);
            dest.writeString(discuss);
            dest.writeString(typ);
            dest.writeParcelable(guavatar, flags);
        }

        public boolean isSingle() {
            // Returns false for a null or empty typ; otherwise "single" matches in any case, so
            // "Single" or "SINGLE" also count.
            return TextUtils.isEmpty(typ) ? false : typ.equalsIgnoreCase("single");
        }

        public boolean isRoadMap() {
            // Same rule as isSingle, applied to "roadmap".
            return TextUtils.isEmpty(typ) ? false : typ.equalsIgnoreCase("roadmap");
        }

        @Override
        public String toString() {
            // Leaves out icon, intro, discuss, guavatar and courses, so the output shows only ids,
            // counters, status and titles.
            return "_id='" + _id + '\'' +
                    ", unit=" + unit +
                    ", courseindex=" + courseindex +
                    ", coursecount=" + coursecount +
                    ", status='" + status + '\'' +
                    ", title='" + title + '\'' +
                    ", ctitle='" + ctitle + '\'' +
                    ", typ='" + typ + '\'';
        }

        public boolean hasCourse() {
            return !CollectionUtils.isEmpty(courses);
        }
    }

    /**
     * Describes one course inside a unit, with its status, subs list, optional WeiKe and sharing
     * flags.
     */
    public static class CourseData implements Parcelable{
        public String status;
        public String _id;
        public String hint;
        public boolean preview; //单课组是否可预览
        public String ttl; //课件名
        public ArrayList<SubData> subs = new ArrayList<SubData>(); //小课
        public String progress;
        public String cttl;
        public int doneusers;
        public String thmb;
        public String desc;
        public String cat;
        public String itemid;
        public WeiKe weike;
        public String wechatcode;
        public boolean shareable; //小节课是否可分享出去
        public boolean wechatget;

        protected CourseData(Parcel in) {
            status = in.readString();
            _id = in.readString();
            hint = in.readString();
            // preview, shareable and wechatget travel as ints, with 1 meaning true, mirroring the
            // ternaries in writeToParcel.
            preview = in.readInt() == 1;
            ttl = in.readString();
            subs = in.readArrayList(SubData.class.getClassLoader());
            progress = in.readString();
            cttl = in.readString();
            doneusers = in.readInt();
            thmb = in.readString();
            desc = in.readString();
            cat = in.readString();
            itemid = in.readString();
            // WeiKe is not Parcelable, so it goes through Java serialization and is cast back; a
            // null weike written out reads back as null.
            weike = (WeiKe) in.readSerializable();
            wechatcode = in.readString();
            shareable = in.readInt() == 1;
            wechatget = in.readInt() == 1;
        }

        public boolean hasSub(){
            return !CollectionUtils.isEmpty(subs);
        }

        public static final Creator<CourseData> CREATOR = new Creator<CourseData>() {
            @Override
            public CourseData createFromParcel(Parcel in) {
                return new CourseData(in);
            }

            @Override
            public CourseData[] newArray(int size) {
                return new CourseData[size];
            }
        };

        public boolean hasWeiKe() {
            return weike != null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeString(_id);
            dest.writeString(hint);
            dest.writeInt(preview ? 1 : 0);
            dest.writeString(ttl);
            dest.writeList(subs);
            dest.writeString(progress);
            dest.writeString(cttl);
            dest.writeInt(doneusers);
            dest.writeString(thmb);
            dest.writeString(desc);
            dest.writeString(cat);
            dest.writeString(itemid);
            dest.writeSerializable(weike);
            dest.writeString(wechatcode);
            dest.writeInt(shareable ? 1:0);
            dest.writeInt(wechatget? 1:0);
        }

        public boolean isShareable() {
            return shareable;
        }

        public boolean isUnAvailable() {
            // Case-insensitive, unlike isLocked, isUnLocked and isAvailable, which need an exact
            // lower-case match; all of them expect a non-null status.
            return status.equalsIgnoreCase("unavailable");
        }

        public boolean isCompleted() {
            return status.equalsIgnoreCase("completed");
        }

        /* 进入过该课并且还在继续中 */
        public boolean isCurrent() {
            // True for both "available" and "unavailable", so an unavailable course still counts
            // as current; the match is case-sensitive.
            return status.equals("available") || status.equals("unavailable");
        }

        public boolean isWeiKe() {
            // Checks weike.status against the same two values as isCurrent; weike and its status
            // must be non-null, so check hasWeiKe first.
            return weike.status.equals("available") || weike.status.equals("unavailable");
        }

        public boolean isInteractCourse() {
            // False when weike or its status is missing; true for either interaction status,
            // whether available or unavailable.
            return weike != null
                    && weike.status != null
                    && (weike.status.equals("interactionunavailable") || weike.status.equals("interactionavailable"));
        }

        public boolean hasInteractCoursePay() {
            // True only for "interactionavailable", and false rather than throwing when weike or
            // its status is null.
            return weike == null || weike.status == null ? false : weike.status.equals("interactionavailable");
        }

        public boolean needInteractCoursePay() {
            // Mirrors hasInteractCoursePay for "interactionunavailable"; for a non-null status, at
            // most one of the two methods is true.
            return weike == null || weike.status == null ? false : weike.status.equals("interactionunavailable");
        }

        public boolean isWeiChatUnlockCourse(){
            // Unlike the interaction checks, it also treats an empty status as false, and it
            // matches "wechat" in any case.
            return weike == null || TextUtils.isEmpty(weike.status) ? false : weike.status.equalsIgnoreCase("wechat");
        }

        public boolean isLocked() {
            return status.equals("locked");
        }

        public boolean isUnLocked() {
            return status.equals("unlocked");
        }

        public boolean isAvailable() {
            return status.equals("available");
        }
    }

    /**
     * Describes one sub-item of a course; it is Parcelable, so it can travel inside the course's
     * Parcel list, and it is also Serializable.
     */
    public static class SubData implements Parcelable, Serializable{
        public String status;
        public String _id;
        /**
         * A fixed serialVersionUID keeps serialized SubData readable after compatible field
         * changes.
         */
        private static final long serialVersionUID = 1526772286645796288L;
        public String typ; //小课类型
        public String pic;
        public ResourseData resource;

        protected SubData(Parcel in) {
            status = in.readString();
            _id = in.readString();
            typ = in.readString();
            pic = in.readString();
            // Read last with ResourseData's class loader, matching writeParcelable at the end of
            // writeToParcel.
            resource = in.readParcelable(ResourseData.class.getClassLoader());
        }

        public static final Creator<SubData> CREATOR = new Creator<SubData>() {
            @Override
            public SubData createFromParcel(Parcel in) {
                return new SubData(in);
            }

            @Override
            public SubData[] newArray(int size) {
                return new SubData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeString(_id);
            dest.writeString(typ);
            dest.writeString(pic);
            dest.writeParcelable(resource, flags);
        }

        public boolean isLocked() {
            // An exact match on "locked", while isCompleted ignores case; both expect a non-null
            // status.
            return status.equals("locked");
        }

        public boolean isCompleted() {
            return status.equalsIgnoreCase("completed");
        }

    }

    /**
     * Holds a sub's resource _id and typ, written and read in the same order.
     */
    public static class ResourseData implements Parcelable{
        public String _id;
        public String typ;

        protected ResourseData(Parcel in) {
            _id = in.readString();
            typ = in.readString();
        }

        public static final Creator<ResourseData> CREATOR = new Creator<ResourseData>() {
            @Override
            public ResourseData createFromParcel(Parcel in) {
                return new ResourseData(in);
            }

            @Override
            public ResourseData[] newArray(int size) {
                return new ResourseData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(typ);
        }
    }

    /**
     * CourseData carries this type through Parcels with writeSerializable, so every field,
     * including the packages list, must stay Serializable.
     */
    public static class WeiKe implements Serializable{
        private static final long serialVersionUID = 1181507348684655717L;
        public String status;
        public String ttl;
        public String icon;
        public String url;
        public ArrayList<String> packages;

        public boolean isUnAvailable(){
            // Case-sensitive, unlike CourseData.isUnAvailable; expects a non-null status.
            return status.equals("unavailable");
        }
    }


}
