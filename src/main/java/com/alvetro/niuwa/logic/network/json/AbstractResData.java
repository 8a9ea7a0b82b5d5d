/*
 * Base for Parcelable resource models. Subclasses call writeParcel and readParcel to handle the
 * shared _id and downloadStatus fields.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 为了解决Parcelable的化简支持.
 */
public abstract class AbstractResData implements Parcelable {

    // basic properties
    public String _id; //资源ID

    public int downloadStatus = 0;

    protected void writeParcel(final Parcel dest) {
        dest.writeString(this._id);
        dest.writeInt(this.downloadStatus);
    }

    /**
     * Must read in the order writeParcel wrote: the string first, then the int.
     */
    protected void readParcel(Parcel in) {
        this._id = in.readString();
        downloadStatus = in.readInt();
    }

}
