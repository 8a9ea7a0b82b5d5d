package com.alvetro.niuwa.module.story.data.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Shelf listing response made of a status code and its entries.
 */
public class ShelfContent {
    public int code;
    /**
     * Starts empty, so a response that leaves out data still yields an empty list when Gson builds
     * the object through this constructor.
     */
    public ArrayList<DataPart> data = new ArrayList<DataPart>();


    /**
     * The write order (img, _id, title, level, ctitle) must match the read order in the Parcel
     * constructor. Changing one side without the other swaps the fields.
     */
    public static class DataPart implements Parcelable {
        public String img;
        public String title;
        public String ctitle;
        public String _id;
        public String level;

        protected DataPart(Parcel in) {
            img = in.readString();
            _id = in.readString();
            title = in.readString();
            level = in.readString();
            ctitle = in.readString();

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeString(_id);
            dest.writeString(title);
            dest.writeString(level);
            dest.writeString(ctitle);
        }

        public static final Parcelable.Creator<DataPart> CREATOR
                = new Parcelable.Creator<DataPart>() {

            /**
             * Create a new instance of the Parcelable class, instantiating it
             * from the given Parcel whose data had previously been written by
             * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
             *
             * @param in The Parcel to read the object's data from.
             * @return Returns a new instance of the Parcelable class.
             */
            @Override
            public DataPart createFromParcel(Parcel in) {
                return new DataPart(in);
            }

            /**
             * Create a new array of the Parcelable class.
             *
             * @param size Size of the array.
             * @return Returns an array of the Parcelable class, with every entry
             * initialized to null.
             */
            @Override
            public DataPart[] newArray(int size) {
                return new DataPart[size];
            }
        };
    }


}
