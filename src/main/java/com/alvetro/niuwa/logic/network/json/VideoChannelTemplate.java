/*
 * Channel list response: a status code plus channel entries that can be passed as parcels. Each
 * DataPart writes channel, ttl and thmb as strings, then extend as an int. Helper predicates
 * classify an entry by its channel id string, and each returns false when the id is null or empty.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

public class VideoChannelTemplate {
    public int code;
    public ArrayList<DataPart> data = new ArrayList<>();

    public static class DataPart implements Parcelable {
        public String channel;
        public String ttl;
        public String thmb;
        public boolean extend;

        public DataPart() {}

        protected DataPart(Parcel in) {
            channel = in.readString();
            ttl = in.readString();
            thmb = in.readString();
            // The writer stores extend as 1 or 0, and only 1 reads back as true.
            extend = in.readInt() == 1;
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
            dest.writeString(channel);
            dest.writeString(ttl);
            dest.writeString(thmb);
            dest.writeInt(extend ? 1 : 0);
        }

        /**
         * Whether this is the offline channel ("-1").
         */
        public boolean isOfflineChannel() {
            return TextUtils.isEmpty(channel) ? false : channel.equalsIgnoreCase("-1");
        }

        /**
         * Case-insensitive match against "1000", after a null or empty guard.
         */
        public boolean isFavChannel() {
            return TextUtils.isEmpty(channel) ? false : channel.equalsIgnoreCase("1000");
        }

        /**
         * Same test as above, against "-2".
         */
        public boolean isRecentPlayChannel() {
            return TextUtils.isEmpty(channel) ? false : channel.equalsIgnoreCase("-2");
        }
    }
}
