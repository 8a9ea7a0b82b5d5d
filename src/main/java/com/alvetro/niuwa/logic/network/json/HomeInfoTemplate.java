/*
 * Describes the home-info response parsed from JSON: a status code and a DataPart holding banners,
 * a course, two learning sections, audio and video counts with their targets, a target link and
 * promotion triggers. Every class implements Serializable, so a whole response can be stored or
 * passed as one object. BannerData and LearnPart2ResItem override equals and hashCode over all
 * their fields, so lists of them compare by content.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class HomeInfoTemplate implements Serializable {
    public int code;
    public DataPart data;

    public static class DataPart implements Serializable {
        public ArrayList<BannerData> banner = new ArrayList<>();
        public CourseTemplate course;
        public LearnPart learn;
        public LearnPart2 learn2;
        /**
         * The JSON key contains a hyphen, which a Java field name cannot, so Gson maps
         * audios-target onto audios_target through this annotation; videos-target below works the
         * same way.
         */
        @SerializedName("audios-target")
        public int audios_target;
        public int audios;
        @SerializedName("videos-target")
        public int videos_target;
        public int videos;
        public TgtPart tgt;
        public TriggerData trigger;
    }

    public static class TgtPart implements Serializable {
        public String learn;
    }

    public static class TriggerData implements Serializable {
        public PromoteData localpromote;
        public PromoteData promote;
    }

    public static class PromoteData implements Serializable {
        public String btntitle;
        public String sharetitle;
        public int dur;
        public String desc;
        public String mod;
        public String url;
    }

    public static class BannerData implements Serializable {
        public String ttl;
        public String img;
        public String desc;
        public String url;
        public String text;

        /**
         * Equal when ttl, img, desc, url and text all match, with two nulls counting as a match;
         * null or another type returns false. Because ArrayList.equals compares elements with this
         * method, two banner lists with the same entries compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            boolean ret = false;

            if (!(obj instanceof BannerData)) {
                ret = false;
            } else {
                if (obj == this) {
                    ret = true;
                } else {
                    BannerData rhs = (BannerData) obj;
                    ret = new EqualsBuilder().append(ttl, rhs.ttl)
                            .append(img, rhs.img).append(desc, rhs.desc)
                            .append(url, rhs.url).append(text, rhs.text)
                            .isEquals();
                }
            }
            return ret;
        }

        @Override
        public int hashCode() {
            // Uses the same five fields as equals, so equal banners hash alike.
            return new HashCodeBuilder(17, 31).append(ttl).append(img)
                    .append(desc).append(url).append(text).toHashCode();
        }
    }

    public static class LearnPart implements Serializable {
        public String content;
        public String url;
    }

    public static class LearnPart2 implements Serializable {
        public String bg;
        public String content;
        public String url;
        public ArrayList<LearnPart2ResItem> resources = new ArrayList<>();
    }

    public static class LearnPart2ResItem implements Serializable {
        public String thmb;
        public String typ;
        public String url;
        public String clr;

        /**
         * Compares thmb, typ, url and clr, the same fields hashCode uses, so equal resource items
         * always share a hash code.
         */
        @Override
        public boolean equals(Object obj) {
            boolean ret = false;

            if (!(obj instanceof LearnPart2ResItem)) {
                ret = false;
            } else {
                if (obj == this) {
                    ret = true;
                } else {
                    LearnPart2ResItem rhs = (LearnPart2ResItem) obj;
                    ret = new EqualsBuilder().append(thmb, rhs.thmb)
                            .append(typ, rhs.typ).append(url, rhs.url)
                            .append(clr, rhs.clr).isEquals();
                }
            }
            return ret;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31).append(thmb).append(typ)
                    .append(url).append(clr).toHashCode();
        }
    }
}
