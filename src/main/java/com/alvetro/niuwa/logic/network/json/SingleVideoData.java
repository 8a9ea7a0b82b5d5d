/*
 * Describes a single video as a Parcelable built on AbstractResData: a list of ResPart resources,
 * one MetaPart, and channel fields. writeToParcel writes the superclass part, then res, meta,
 * channel and channel_name. The private constructor reads the same sequence back. ResPart puts the
 * length of its links array first, so the reader can size the array before filling it.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class SingleVideoData extends AbstractResData {

    public ArrayList<ResPart> res = new ArrayList<>();
    public MetaPart meta;

    public String channel;
    public String channel_name;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel and newArray only forward to fromParcel and arrayOf.
     */
    public static final Creator<SingleVideoData> CREATOR = new Creator<SingleVideoData>() {
        public SingleVideoData fromParcel(Parcel source) {
            return new SingleVideoData(source);
        }

        public SingleVideoData[] arrayOf(int size) {
            return new SingleVideoData[size];
        }

        @Override
        public SingleVideoData createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public SingleVideoData[] newArray(int i) {
            return arrayOf(i);
        }
    };

    private SingleVideoData(Parcel source) {
        super.readParcel(source);
        // The field initializer runs before this body, so res is already an empty list for
        // readTypedList to add into.
        source.readTypedList(this.res, ResPart.CREATOR);
        this.meta = source.readParcelable(MetaPart.class.getClassLoader());
        this.channel = source.readString();
        this.channel_name = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeParcel(dest);
        dest.writeTypedList(res);
        dest.writeParcelable(this.meta, flags);
        dest.writeString(this.channel);
        dest.writeString(this.channel_name);
    }


    public static class ResPart implements Parcelable, Serializable {
        public String[] links;
        public String url;
        public String mod;
        public String cookie;

        @Override
        public int describeContents() {
            return 0;
        }

        private ResPart(Parcel source) {
            int len;
            // Reads the length written in writeToParcel and allocates an array of that size,
            // because readStringArray fills an existing array whose length must equal the stored
            // one.
            len = source.readInt();
            links = new String[len];
            source.readStringArray(links);
            this.url = source.readString();
            this.mod = source.readString();
            this.cookie=source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeStringArray also stores its own length, so the int written here comes first and
            // is consumed by the constructor's readInt. Example: links {"a","b"} writes 2, then
            // the array.
            if (this.links != null) {
                dest.writeInt(this.links.length);
                dest.writeStringArray(this.links);
            } else {
                // A null links is replaced by an empty array before writing, so the reader gets
                // length 0. This object's links is no longer null afterwards.
                this.links = new String[0];
                dest.writeInt(this.links.length);
                dest.writeStringArray(this.links);
            }
            dest.writeString(this.url);
            dest.writeString(this.mod);
            dest.writeString(this.cookie);
        }

        public static final Creator<ResPart> CREATOR = new Creator<ResPart>() {
            // Same forwarding pattern as the outer CREATOR.
            public ResPart fromParcel(Parcel source) {
                return new ResPart(source);
            }

            public ResPart[] arrayOf(int size) {
                return new ResPart[size];
            }

            @Override
            public ResPart createFromParcel(Parcel parcel) {
                return fromParcel(parcel);
            }

            @Override
            public ResPart[] newArray(int i) {
                return arrayOf(i);
            }
        };

        @Override
        public String toString() {
            // Arrays.toString prints links element by element, or null when the array is null.
            return "ResPart{" +
                    "url='" + url + '\'' +
                    ", mod='" + mod + '\'' +
                    ", links=" + Arrays.toString(links) +
                    ", cookie='" + cookie + '\'' +
                    '}';
        }
    }

    /**
     * Four strings and a flag. writeToParcel and the private constructor both use the order cat,
     * art, ttl, img, fav.
     */
    public static class MetaPart implements Parcelable, Serializable {

        public String cat;
        public String art;
        public String ttl;
        public String img;
        public boolean fav;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.cat);
            dest.writeString(this.art);
            dest.writeString(this.ttl);
            dest.writeString(this.img);
            // fav is stored as a byte, 1 for true and 0 for false. The constructor treats any
            // nonzero byte as true.
            dest.writeByte((byte) (fav ? 1 : 0));
        }

        public static final Creator<MetaPart> CREATOR = new Creator<MetaPart>() {
            @Override
            public MetaPart createFromParcel(Parcel source) {
                return new MetaPart(source);
            }

            @Override
            public MetaPart[] newArray(int size) {
                return new MetaPart[size];
            }
        };

        private MetaPart(Parcel source) {
            this.cat = source.readString();
            this.art = source.readString();
            this.ttl = source.readString();
            this.img = source.readString();
            this.fav = source.readByte() != 0;
        }

        @Override
        public String toString() {
            return "MetaPart{" +
                    "cat='" + cat + '\'' +
                    ", art='" + art + '\'' +
                    ", ttl='" + ttl + '\'' +
                    ", img='" + img + '\'' +
                    ", fav=" + fav +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Unlike SingleAudioData.toString, this omits _id and the other superclass fields.
        return "SingleVideoData{" +
                "res=" + res +
                ", meta=" + meta +
                ", channel='" + channel + '\'' +
                ", channel_name='" + channel_name + '\'' +
                '}';
    }
}
