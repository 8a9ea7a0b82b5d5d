/*
 * Wraps a single Gift as a Parcelable. The outer object parcels nothing but that gift, and Gift
 * parcels its three counts followed by its three strings, in the same order its Parcel constructor
 * reads them.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

public class Guavatar implements Parcelable {

    public Guavatar() {
    }

    protected Guavatar(Parcel in) {
        // The gift field is declared further down, which Java allows. A gift written as null reads
        // back as null.
        gift = in.readParcelable(Gift.class.getClassLoader());
    }

    public static final Creator<Guavatar> CREATOR = new Creator<Guavatar>() {
        @Override
        public Guavatar createFromParcel(Parcel in) {
            return new Guavatar(in);
        }

        @Override
        public Guavatar[] newArray(int size) {
            return new Guavatar[size];
        }
    };

    public static class Gift implements Parcelable {
        public int has;
        public int limit;
        public int canget;
        public String thmb;
        public String ttl; //标题
        public String taskid;

        public Gift() {
        }

        /**
         * Must read has, limit, canget, thmb, ttl and taskid in exactly the order writeToParcel
         * writes them.
         */
        protected Gift(Parcel in) {
            has = in.readInt();
            limit = in.readInt();
            canget = in.readInt();
            thmb = in.readString();
            ttl = in.readString();
            taskid = in.readString();
        }

        public static final Creator<Gift> CREATOR = new Creator<Gift>() {
            @Override
            public Gift createFromParcel(Parcel in) {
                return new Gift(in);
            }

            @Override
            public Gift[] newArray(int size) {
                return new Gift[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(has);
            parcel.writeInt(limit);
            parcel.writeInt(canget);
            parcel.writeString(thmb);
            parcel.writeString(ttl);
            parcel.writeString(taskid);
        }
    }

    public Gift gift;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is handed on to Gift's own writeToParcel.
        parcel.writeParcelable(gift, i);
    }
}
