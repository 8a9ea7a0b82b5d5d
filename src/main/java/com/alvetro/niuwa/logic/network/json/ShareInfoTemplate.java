/*
 * Holds a share-info response and passes it between Android components as a Parcelable. The outer
 * object writes code and then the nested DataPart, and the Parcel constructor reads them back in
 * that order. DataPart writes its five strings in a fixed order that its own constructor mirrors.
 * Any field added to one side must be added at the same position on the other.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class ShareInfoTemplate implements Parcelable {
    public ShareInfoTemplate() {
    }

    protected ShareInfoTemplate(Parcel in) {
        code = in.readInt();
        // Uses DataPart's class loader so the nested parcelable can be recreated. A null data is
        // written as null and read back as null.
        data = in.readParcelable(DataPart.class.getClassLoader());
    }

    public static final Creator<ShareInfoTemplate> CREATOR = new Creator<ShareInfoTemplate>() {
        @Override
        public ShareInfoTemplate createFromParcel(Parcel in) {
            return new ShareInfoTemplate(in);
        }

        @Override
        public ShareInfoTemplate[] newArray(int size) {
            return new ShareInfoTemplate[size];
        }
    };

    public int code;
    public DataPart data;

    public static class DataPart implements Parcelable {
        public DataPart() {
        }

        /**
         * Reads uuid first, not img, because writeToParcel writes uuid first. Reordering either
         * side without the other would shift every string into the wrong field.
         */
        protected DataPart(Parcel in) {
            uuid = in.readString();
            img = in.readString();
            text = in.readString();
            button = in.readString();
            target = in.readString();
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

        public String img;
        public String text;
        public String button;
        public String target;
        public String uuid;
        /**
         * extra is transient and is neither written to nor read from the parcel, so it is null
         * after every round trip.
         */
        public transient Object extra;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int i) {
            // Order must match the Parcel constructor: uuid, img, text, button, target.
            parcel.writeString(uuid);
            parcel.writeString(img);
            parcel.writeString(text);
            parcel.writeString(button);
            parcel.writeString(target);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // Order must match the Parcel constructor: code, then data.
        parcel.writeInt(code);
        parcel.writeParcelable(data, i);
    }
}
