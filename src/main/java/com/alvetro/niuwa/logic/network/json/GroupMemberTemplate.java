/*
 * Represents one group member as a Parcelable carrying an id, nickname, avatar, city, a share flag
 * and a list of tags. The Parcel constructor reads fields in the order writeToParcel writes them.
 * equals and hashCode both use the same four fields, _id, nick, ava and city, so grpshare and tag
 * never affect equality.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GroupMemberTemplate implements Parcelable {
    public boolean grpshare; // 分享班级
    public String _id;
    public String nick;
    public String ava;
    public String city;
    public ArrayList<String> tag = new ArrayList<>(); // 自己添加的标识

    /**
     * Reads in writeToParcel's order. The share flag is true only for 1, and readStringList fills
     * the tag list created at declaration.
     */
    protected GroupMemberTemplate(Parcel in) {
        grpshare = (in.readInt() == 1);
        _id = in.readString();
        nick = in.readString();
        ava = in.readString();
        city = in.readString();
        in.readStringList(tag);
    }

    /**
     * Builds a member from id, nickname and avatar only; city stays null, grpshare stays false and
     * tag stays empty.
     */
    public GroupMemberTemplate(String _id, String nick, String ava) {
        this._id = _id;
        this.nick = nick;
        this.ava = ava;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(grpshare ? 1 : 0);
        dest.writeString(_id);
        dest.writeString(nick);
        dest.writeString(ava);
        dest.writeString(city);
        dest.writeStringList(tag);
    }

    public static final Parcelable.Creator<GroupMemberTemplate> CREATOR = new Parcelable.Creator<GroupMemberTemplate>() {
        @Override
        public GroupMemberTemplate createFromParcel(Parcel in) {
            return new GroupMemberTemplate(in);
        }

        @Override
        public GroupMemberTemplate[] newArray(int size) {
            return new GroupMemberTemplate[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (!(obj instanceof GroupMemberTemplate)) {
            ret = false;
        } else {
            if (obj == this) {
                ret = true;
            } else {
                GroupMemberTemplate rhs = (GroupMemberTemplate) obj;
                // Null fields match null fields, so two members with the same id, nick and ava and
                // both cities null are equal.
                ret = new EqualsBuilder().append(_id, rhs._id)
                        .append(nick, rhs.nick).append(ava, rhs.ava)
                        .append(city, rhs.city)
                        .isEquals();
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).append(_id).append(nick)
                .append(ava).append(city).toHashCode();
    }
}
