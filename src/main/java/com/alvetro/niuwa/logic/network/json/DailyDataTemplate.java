/*
 * Holds the daily data response: a status code and a data block with a banner list and a guadian
 * list. Banner items carry a url and an image, and guadian items carry title, url, price, img and
 * originprice. The data block and its items are Parcelable, and the data block writes both lists
 * with writeList and reads them back with the item class loaders.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class DailyDataTemplate {

    public int code;
    public DataPart data;

    public static class DataPart implements Parcelable {
        /**
         * Both lists start empty, but the Parcel constructor replaces them with the lists it
         * reads.
         */
        public ArrayList<Banner> banner = new ArrayList<>();
        public ArrayList<Guadian> guadian = new ArrayList<>();

        protected DataPart(Parcel in) {
            // readArrayList builds each item through the CREATOR of the class named in the Parcel,
            // found through the given class loader; banner must be read before guadian to match
            // writeList.
            banner = in.readArrayList(Banner.class.getClassLoader());
            guadian = in.readArrayList(Guadian.class.getClassLoader());
        }

        public static final Creator<DataPart> CREATOR = new Creator<DataPart>() {
            @Override
            public DataPart createFromParcel(Parcel in) {
                return new DataPart(in);
            }

            @Override
            public DataPart[] newArray(int size) {
                return new DataPart[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // writeList writes each element as a generic value, so every Banner and Guadian is
            // written through its own writeToParcel after its class name.
            dest.writeList(banner);
            dest.writeList(guadian);
        }
    }

    public static class Guadian implements Parcelable {
        public String title;
        public String url;
        public String price;
        public String img;
        public String originprice;

        /**
         * Reads the five strings in the same order writeToParcel writes them: title, url, price,
         * img, originprice.
         */
        protected Guadian(Parcel in) {
            title = in.readString();
            url = in.readString();
            price = in.readString();
            img = in.readString();
            originprice = in.readString();
        }

        public static final Creator<Guadian> CREATOR = new Creator<Guadian>() {
            @Override
            public Guadian createFromParcel(Parcel in) {
                return new Guadian(in);
            }

            @Override
            public Guadian[] newArray(int size) {
                return new Guadian[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(url);
            dest.writeString(price);
            dest.writeString(img);
            dest.writeString(originprice);
        }
    }

    public static class Banner implements Parcelable {
        public String url;
        public String img;

        /**
         * Reads url then img, matching the order in writeToParcel.
         */
        protected Banner(Parcel in) {
            url = in.readString();
            img = in.readString();
        }

        public static final Creator<Banner> CREATOR = new Creator<Banner>() {
            @Override
            public Banner createFromParcel(Parcel in) {
                return new Banner(in);
            }

            @Override
            public Banner[] newArray(int size) {
                return new Banner[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(img);
        }
    }
}
