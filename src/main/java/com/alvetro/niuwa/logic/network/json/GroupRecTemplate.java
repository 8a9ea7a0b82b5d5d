/*
 * Holds one record inside a group (a user plus a done flag, text and url) and can be parcelled so
 * GroupData lists can carry it.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupRecTemplate implements Parcelable {
    public com.alvetro.niuwa.logic.network.json.UserInfoTemplate.UserData user;
    /**
     * Defaults to true, so a record built with the no-arg constructor counts as done until set
     * otherwise.
     */
    public boolean done = true;
    public String text;
    public String url;

    public GroupRecTemplate() {
    }

    protected GroupRecTemplate(Parcel in) {
        user = in.readParcelable(UserInfoTemplate.UserData.class.getClassLoader());
        // The done flag travels as a byte, 1 or 0, unlike GroupData's int booleans, so
        // writeToParcel and this constructor must both keep the byte form.
        done = in.readByte() != 0;
        text = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeByte(done ? (byte) 1 : (byte) 0);
        dest.writeString(text);
        dest.writeString(url);
    }

    public static final Creator<GroupRecTemplate> CREATOR = new Creator<GroupRecTemplate>() {
        public GroupRecTemplate createFromParcel(Parcel source) {
            return new GroupRecTemplate(source);
        }

        public GroupRecTemplate[] newArray(int size) {
            return new GroupRecTemplate[size];
        }
    };
}
