/*
 * Holds a video-speaking response as three nested Parcelable types: the top level carries a code
 * and a DataPart, and DataPart carries flags and a list of VideoSentence items, each with start
 * and end ints and several strings. Each type's writeToParcel and its private Parcel constructor
 * handle the same fields in exactly the same order, because a Parcel is read back by position. The
 * two methods must therefore change together. Android rebuilds each type through its CREATOR
 * field.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SpeakModelTemplate implements Parcelable{
    public int code;
    public DataPart data;

    private SpeakModelTemplate(Parcel in) {
        code = in.readInt();
        // Reading with DataPart's class loader lets the nested Parcelable from writeParcelable be
        // rebuilt; a null data written out comes back as null.
        data = in.readParcelable(DataPart.class.getClassLoader());
    }

    public static final Creator<SpeakModelTemplate> CREATOR = new Creator<SpeakModelTemplate>() {
        @Override
        public SpeakModelTemplate createFromParcel(Parcel in) {
            return new SpeakModelTemplate(in);
        }

        @Override
        public SpeakModelTemplate[] newArray(int size) {
            return new SpeakModelTemplate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeParcelable(data, flags);
    }


    public static class DataPart implements Parcelable{
        public boolean noscore;
        public String _id;
        public String videourl;
        public String typ;
        /**
         * Initialised empty so the Parcel constructor has a list for readTypedList to fill in
         * place.
         */
        public ArrayList<VideoSentence> sentences = new ArrayList<VideoSentence>();

        private DataPart(Parcel in) {
            // The boolean travels as an int, 1 for true and 0 for false, matching the ternary in
            // writeToParcel.
            noscore = in.readInt() == 1;
            _id = in.readString();
            videourl = in.readString();
            typ = in.readString();
            // Pairs with writeTypedList in writeToParcel and rebuilds each sentence through
            // VideoSentence.CREATOR.
            in.readTypedList(sentences, VideoSentence.CREATOR);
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
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(noscore? 1 : 0);
            dest.writeString(_id);
            dest.writeString(videourl);
            dest.writeString(typ);
            dest.writeTypedList(sentences);
        }
    }

    public static class VideoSentence implements Parcelable {
        public int start;
        public int end;
        public String ct;
        public String et;
        public String audiourl;
        public String _id;
        public String score;

        /**
         * Lets sentences be created directly, since the Parcel constructor is private.
         */
        public VideoSentence() {
        }

        private VideoSentence(Parcel in) {
            start = in.readInt();
            end = in.readInt();
            ct = in.readString();
            et = in.readString();
            audiourl = in.readString();
            _id = in.readString();
            score = in.readString();
        }

        public static final Creator<VideoSentence> CREATOR = new Creator<VideoSentence>() {
            @Override
            public VideoSentence createFromParcel(Parcel in) {
                return new VideoSentence(in);
            }

            @Override
            public VideoSentence[] newArray(int size) {
                return new VideoSentence[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(start);
            dest.writeInt(end);
            dest.writeString(ct);
            dest.writeString(et);
            dest.writeString(audiourl);
            dest.writeString(_id);
            dest.writeString(score);
        }
    }
}
