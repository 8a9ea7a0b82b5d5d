/*
 * Holds the flash card channel list: a status code and a list of channels, each with ttl, thmb and
 * a channel key. Each channel is Parcelable so it can pass between Android components. It also has
 * a public no-argument constructor for building one directly.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class FlashCardChannelData {
    public int code;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<DataPart> data = new ArrayList<>();

    public static class DataPart implements Parcelable {
        public String ttl;
        public String thmb;
        public String channel;

        /**
         * Reads ttl, thmb and channel in that order; writeToParcel must keep the same order, or
         * each value lands in the wrong field.
         */
        protected DataPart(Parcel in) {
            ttl = in.readString();
            thmb = in.readString();
            channel = in.readString();
        }

        public DataPart() {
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
            dest.writeString(ttl);
            dest.writeString(thmb);
            dest.writeString(channel);
        }
    }
}
