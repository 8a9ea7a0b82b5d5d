/*
 * Describes a single listening event as a Parcelable built on AbstractResData: a list of audio
 * resources, one metadata part, and channel fields. writeToParcel lets the superclass write its
 * part, then writes res, meta, channel and channel_name. The private Parcel constructor reads them
 * back in exactly that order, so any change must touch both sides. AudioResPart adds local path
 * and download status fields, which travel in the parcel with the server fields.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @功能：单次听课事件
 **/
public class SingleAudioData extends AbstractResData {

    /**
     * Starts as an empty list because readTypedList in the Parcel constructor fills the existing
     * list instead of creating one.
     */
    public ArrayList<AudioResPart> res = new ArrayList<>();

    public  AudioMetaPart meta;

    public String channel;
    public String channel_name;

    @Override
    public String toString() {
        // _id is not declared here; it comes from AbstractResData.
        return "SingleAudioData{" +
                "_id='" + _id + '\'' +
                ", channel_name='" + channel_name + '\'' +
                ", channel='" + channel + '\'' +
                ", meta=" + meta +
                ", res=" + res +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when unparceling, and it rebuilds instances through
     * the private Parcel constructor.
     */
    public static final Creator<SingleAudioData> CREATOR = new Creator<SingleAudioData>() {
        @Override
        public SingleAudioData createFromParcel(Parcel source) {
            return new SingleAudioData(source);
        }

        @Override
        public SingleAudioData[] newArray(int size) {
            return new SingleAudioData[size];
        }
    };

    private SingleAudioData(Parcel source) {
        // Reads the superclass part first, matching the writeParcel call that opens writeToParcel.
        super.readParcel(source);
        source.readTypedList(this.res, AudioResPart.CREATOR);
        this.meta = source.readParcelable(AudioResPart.class.getClassLoader());
        this.channel = source.readString();
        this.channel_name = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: superclass fields, res, meta, channel, channel_name; the Parcel constructor reads
        // them in this sequence.
        super.writeParcel(dest);
        dest.writeTypedList(res);
        dest.writeParcelable(this.meta, flags);
        dest.writeString(this.channel);
        dest.writeString(this.channel_name);

    }

    /**
     * Six metadata strings. writeToParcel and the private constructor use the same order: ttl,
     * art, img, clr, album, cat.
     */
    public static  class  AudioMetaPart  implements Parcelable, Serializable {
        public String ttl;
        public String art;
        public String img;
        public String clr;
        public String album;
        public String cat;

        @Override
        public String toString() {
            return "AudioMetaPart{" +
                    "ttl='" + ttl + '\'' +
                    ", art='" + art + '\'' +
                    ", img='" + img + '\'' +
                    ", clr='" + clr + '\'' +
                    ", album='" + album + '\'' +
                    ", cat='" + cat + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ttl);
            dest.writeString(this.art);
            dest.writeString(this.img);
            dest.writeString(this.clr);
            dest.writeString(this.album);
            dest.writeString(this.cat);
        }

        public static final Creator<AudioMetaPart> CREATOR = new Creator<AudioMetaPart>() {
            @Override
            public AudioMetaPart createFromParcel(Parcel source) {
                return new AudioMetaPart(source);
            }

            @Override
            public AudioMetaPart[] newArray(int size) {
                return new AudioMetaPart[size];
            }
        };

        private AudioMetaPart(Parcel source) {
            this.ttl = source.readString();
            this.art = source.readString();
            this.img = source.readString();
            this.clr = source.readString();
            this.album = source.readString();
            this.cat = source.readString();

        }

    }


    public static  class  AudioResPart  implements Parcelable , Serializable {
        public String url;
        public String mod;
        public String lrc; // 是否有歌词 有即表示 跟随的歌词地址
        public String link;

        // 自拓展额外字段
        public String mLrcPath; // 需要的解析的lrc歌词本地文件地址中间临时值
        public String mAudioPath; // 音频本地文件地址中间临时值
        /**
         * Transient, so Java serialization skips it, but it is still written to and read from the
         * parcel.
         */
        public transient int lrcmod;
        /**
         * Starts at 0 and is carried both by the parcel and by Java serialization.
         */
        public int mDownloadStatus = 0 ;

        @Override
        public String toString() {
            return "AudioResPart{" +
                    "url='" + url + '\'' +
                    ", mod='" + mod + '\'' +
                    ", lrc='" + lrc + '\'' +
                    ", link='" + link + '\'' +
                    ", mLrcPath='" + mLrcPath + '\'' +
                    ", mAudioPath='" + mAudioPath + '\'' +
                    ", lrcmod=" + lrcmod +
                    ", mDownloadStatus=" + mDownloadStatus +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.mod);
            dest.writeString(this.lrc);
            dest.writeString(this.link);
            dest.writeString(this.mLrcPath);
            dest.writeString(this.mAudioPath);
            // mDownloadStatus is written before lrcmod, and the constructor reads them in that
            // order. Swapping either side would exchange the two ints.
            dest.writeInt(mDownloadStatus);
            dest.writeInt(this.lrcmod);
        }

        public static final Creator<AudioResPart> CREATOR = new Creator<AudioResPart>() {
            @Override
            public AudioResPart createFromParcel(Parcel source) {
                return new AudioResPart(source);
            }

            @Override
            public AudioResPart[] newArray(int size) {
                return new AudioResPart[size];
            }
        };

        /**
         * Reads url, mod, lrc, link, mLrcPath and mAudioPath, then the two ints, mirroring
         * writeToParcel.
         */
        private AudioResPart(Parcel source) {
            this.url = source.readString();
            this.mod = source.readString();
            this.lrc = source.readString();
            this.link = source.readString();

            this.mLrcPath = source.readString();
            this.mAudioPath = source.readString();
            this.mDownloadStatus = source.readInt();

            this.lrcmod = source.readInt();
        }
    }

}
