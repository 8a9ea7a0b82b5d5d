/*
 * Model of a channel list reply: a code and a list of DataPart channels, each with its own list of
 * SingleAudioData. DataPart implements Parcelable so a channel can be passed between Android
 * components. Its three is-methods classify a channel by a case-insensitive exact match on the
 * channel string.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

public class AudioChannelTemplate {

  public int code;

  public ArrayList<DataPart> data = new ArrayList<>();

  public static class DataPart implements Parcelable {
    public DataPart(){

    }

    public String channel;
    public String ttl;
    public String thmb;
    /**
     * Reads in the order writeToParcel writes: three strings, then the typed list. readTypedList
     * fills content, which its field initializer has already created before this body runs, even
     * though it is declared further down.
     */
    protected DataPart(Parcel in) {
      channel = in.readString();
      ttl = in.readString();

      thmb = in.readString();

      in.readTypedList(content, SingleAudioData.CREATOR);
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
      dest.writeTypedList(content);
    }

    public ArrayList<SingleAudioData> content = new ArrayList<>();

    /**
     * A null or empty channel gives false. Otherwise only "-1" matches.
     */
    public boolean isOfflineChannel() {
      if (TextUtils.isEmpty(channel)) {
        return false;
      }
      return channel.equalsIgnoreCase("-1");
    }

    public boolean isFavChannel() {
      if (TextUtils.isEmpty(channel)) {
        return false;
      }
      return channel.equalsIgnoreCase("1000");
    }

    public boolean isRecentPlayChannel() {
      if (TextUtils.isEmpty(channel)) {
        return false;
      }
      return channel.equalsIgnoreCase("-2");
    }
  }


}
