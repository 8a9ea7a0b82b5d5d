/*
 * Holds one course with its progress counters, display strings, user data and list of sub parts,
 * and can be passed between Android components as a Parcelable. A Parcel stores no field names, so
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types. Sub parts and their resources nest the same way through their own CREATOR objects.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CourseTemplate implements Parcelable {



    public String _id;
    public int donebaby;
    public int cur;
    public String bgcolor;
    public String ts;
    public String ttl;
    public String cttl;
    public String link;
    public int tot;
    public String thmb;
    public int alldone;
    public String bg;
    public String desc;
    /**
     * The only long field, so it is written and read with writeLong and readLong; writing it with
     * writeInt in one method only would shift every later field.
     */
    public long cd;
    /**
     * Starts empty because readTypedList in the Parcel constructor fills an existing list and
     * needs one that is not null.
     */
    public ArrayList<SubPart> subs = new ArrayList<SubPart>();
    public UserInfoTemplate.UserData user;
    public int minage;
    public int maxage;
    public String cat;

    /**
     * Reads fields in exactly the order writeToParcel writes them, string for string and int for
     * int. A new field must go at the same spot in both methods, or every later field is read from
     * the wrong position.
     */
    protected CourseTemplate(Parcel in) {
        _id = in.readString();
        donebaby = in.readInt();
        cur = in.readInt();
        bgcolor = in.readString();
        ts = in.readString();
        ttl = in.readString();
        cttl = in.readString();
        link = in.readString();
        tot = in.readInt();
        thmb = in.readString();
        alldone = in.readInt();
        bg = in.readString();
        desc = in.readString();
        cd = in.readLong();
        // Fills the subs list made by its initializer, building each SubPart through
        // SubPart.CREATOR.
        in.readTypedList(subs, SubPart.CREATOR);
        // writeParcelable also records the object's class name, so the user data is read back with
        // its class loader so its CREATOR can be found; a null user is written as null and read
        // back as null.
        user = in.readParcelable(UserInfoTemplate.UserData.class.getClassLoader());
        minage = in.readInt();
        maxage = in.readInt();
        cat = in.readString();
    }

    /**
     * The framework rebuilds instances through this public static field named CREATOR, which calls
     * the Parcel constructor.
     */
    public static final Creator<CourseTemplate> CREATOR = new Creator<CourseTemplate>() {
        @Override
        public CourseTemplate createFromParcel(Parcel in) {
            return new CourseTemplate(in);
        }

        @Override
        public CourseTemplate[] newArray(int size) {
            return new CourseTemplate[size];
        }
    };

    /**
     * No file descriptors are written, so no special contents are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeInt(donebaby);
        dest.writeInt(cur);
        dest.writeString(bgcolor);
        dest.writeString(ts);
        dest.writeString(ttl);
        dest.writeString(cttl);
        dest.writeString(link);
        dest.writeInt(tot);
        dest.writeString(thmb);
        dest.writeInt(alldone);
        dest.writeString(bg);
        dest.writeString(desc);
        dest.writeLong(cd);
        // Writes the count and then each SubPart through its own writeToParcel, matching
        // readTypedList on the read side.
        dest.writeTypedList(subs);
        dest.writeParcelable(user, flags);
        dest.writeInt(minage);
        dest.writeInt(maxage);
        dest.writeString(cat);
    }


    @Override
    public String toString() {
        return "CourseTemplate{" +
                "_id='" + _id + '\'' +
                ", donebaby=" + donebaby +
                ", cur=" + cur +
                ", bgcolor='" + bgcolor + '\'' +
                ", ts='" + ts + '\'' +
                ", ttl='" + ttl + '\'' +
                ", cttl='" + cttl + '\'' +
                ", link='" + link + '\'' +
                ", tot=" + tot +
                ", thmb='" + thmb + '\'' +
                ", alldone=" + alldone +
                ", bg='" + bg + '\'' +
                ", desc='" + desc + '\'' +
                ", cd=" + cd +
                ", subs=" + subs +
                ", user=" + user +
                '}';
    }

    /**
     * One sub part of a course, carrying its own resource; its only constructor is private and
     * reads from a Parcel, and CREATOR is the public way to build one from a Parcel.
     */
    public static class SubPart implements Parcelable {

        public String courseid;
        public int done;
        public String _id;
        public String typ;
        public String pic;
        public String desc;
        public ResPart resource;

        /**
         * The order here (_id, courseid, done, desc, pic, typ, resource) differs from the
         * declaration order but matches writeToParcel, which must keep the same sequence.
         */
        private SubPart(Parcel source) {
            _id = source.readString();
            courseid = source.readString();
            done = source.readInt();
            desc = source.readString();
            pic = source.readString();
            typ = source.readString();
            resource = source.readParcelable(ResPart.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "SubPart{" +
                    "courseid='" + courseid + '\'' +
                    ", done=" + done +
                    ", _id='" + _id + '\'' +
                    ", typ='" + typ + '\'' +
                    ", pic='" + pic + '\'' +
                    ", desc='" + desc + '\'' +
                    ", resource=" + resource +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(courseid);
            dest.writeInt(done);
            dest.writeString(desc);
            dest.writeString(pic);
            dest.writeString(typ);
            // A null resource is written as null and read back as null by readParcelable.
            dest.writeParcelable(resource, flags);
        }

        public static final Creator<SubPart> CREATOR = new Creator<SubPart>() {
            @Override
            public SubPart createFromParcel(Parcel source) {
                return new SubPart(source);
            }

            @Override
            public SubPart[] newArray(int size) {
                return new SubPart[size];
            }
        };
    }

    /**
     * Smallest nested part: an id and a type, written and read in that order.
     */
    public static class ResPart implements Parcelable {

        public String _id;
        public String typ;

        private ResPart(Parcel source) {
            _id = source.readString();
            typ = source.readString();
        }

        public static final Creator<ResPart> CREATOR = new Creator<ResPart>() {
            @Override
            public ResPart createFromParcel(Parcel source) {
                return new ResPart(source);
            }

            @Override
            public ResPart[] newArray(int size) {
                return new ResPart[size];
            }
        };

        @Override
        public String toString() {
            return "ResPart{" +
                    "id='" + _id + '\'' +
                    ", typ='" + typ + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(typ);
        }
    }
}
