/*
 * Models one age group, with a title, thumbnail, channel and an age range, that can be passed as a
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order, three
 * strings and then two ints; a change to one without the other would mix up the fields when
 * reading.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class GroupAgeTemplate implements Parcelable {
    public String ttl;
    public String thmb;
    public String channel;
    public int minage;
    public int maxage;

    /**
     * Protected, so code outside the package and subclasses rebuilds instances through CREATOR.
     */
    protected GroupAgeTemplate(Parcel in) {
        ttl = in.readString();
        thmb = in.readString();
        channel = in.readString();
        minage = in.readInt();
        maxage = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are written into the parcel.
        return 0;
    }


    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(ttl);
        parcel.writeString(thmb);
        parcel.writeString(channel);
        parcel.writeInt(minage);
        parcel.writeInt(maxage);
    }

    /**
     * The Parcelable framework looks up this public static field to rebuild instances.
     */
    public static final Creator<GroupAgeTemplate> CREATOR = new Creator<GroupAgeTemplate>() {

        @Override
        public GroupAgeTemplate createFromParcel(Parcel parcel) {
            return new GroupAgeTemplate(parcel);
        }

        @Override
        public GroupAgeTemplate[] newArray(int i) {
            // Returns an array of i null entries.
            return new GroupAgeTemplate[i];
        }
    };
}
