/*
 * Model of a board list reply: a code and a list of DataPart boards, each with TagPart tags. Both
 * nested types implement Parcelable by hand, writing and reading their fields in one fixed
 * sequence. TagPart can also build an entry without any parcel.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BoardListTemplate {

  public int code;
  public ArrayList<DataPart> data = new ArrayList<>();

  @Override
  public String toString() {
    return "BoardListTemplate{" +
        "data=" + data +
        '}';
  }

  public static class DataPart implements Parcelable {
    public int cnt;
    public String ttl;
    public int boid;
    public String thmb;
    public boolean readonly;

    /**
     * The JSON key is default, which is a Java keyword, so the field has another name and
     * SerializedName maps it.
     */
    @SerializedName("default")
    public boolean default_board;

    public ArrayList<TagPart> tags = new ArrayList<>();
    public String desc;

    /**
     * Leaves out tags and desc.
     */
    @Override
    public String toString() {
      return "DataPart{" +
          "cnt=" + cnt +
          ", ttl='" + ttl + '\'' +
          ", boid=" + boid +
          ", thmb='" + thmb + '\'' +
          ", readonly=" + readonly +
          ", default_board=" + default_board +
          '}';
    }

    /**
     * Any nonzero int reads back as true for the two booleans. The read order must match
     * writeToParcel exactly, or later fields get the wrong values. readTypedList fills tags, which
     * its initializer has already made empty.
     */
    private DataPart(Parcel in) {
      cnt = in.readInt();
      ttl = in.readString();
      boid = in.readInt();
      thmb = in.readString();
      readonly = in.readInt() != 0;
      default_board = in.readInt() != 0;
      in.readTypedList(tags, TagPart.CREATOR);
      desc = in.readString();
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

    /**
     * The booleans are written as 1 or 0 ints, and desc is written last, after the tag list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(cnt);
      dest.writeString(ttl);
      dest.writeInt(boid);
      dest.writeString(thmb);
      dest.writeInt(readonly?1:0);
      dest.writeInt(default_board?1:0);
      dest.writeTypedList(tags);
      dest.writeString(desc);
    }
  }

  public static class TagPart implements Parcelable{
    public int tagid;
    public String dis;

    public TagPart() {
    }

    private TagPart(Parcel in) {
      tagid = in.readInt();
      dis = in.readString();
    }

    public static final Creator<TagPart> CREATOR = new Creator<TagPart>() {
      @Override
      public TagPart createFromParcel(Parcel in) {
        return new TagPart(in);
      }

      @Override
      public TagPart[] newArray(int size) {
        return new TagPart[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(tagid);
      dest.writeString(dis);
    }

    /**
     * Returns a new TagPart with tagid -1 and the label 全部 on every call; nothing in it comes from
     * a reply.
     */
    public static TagPart generateFakePart(){
      TagPart part = new TagPart();
      part.tagid = -1;
      part.dis = "全部";

      return part;
    }

  }
}
