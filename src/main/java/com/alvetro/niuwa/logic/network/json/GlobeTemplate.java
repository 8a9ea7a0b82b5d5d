/*
 * Models a global settings response: a code, and data with platform version numbers, a download
 * link, feature flags, the current user, share prefixes and channel download links. Treasure and
 * Subscribe are small groups of url, image and text fields. The outer class, DataPart and
 * AllChannelData declare fixed serialVersionUIDs; Treasure and Subscribe do not, so Java computes
 * theirs from the class shape.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class GlobeTemplate implements Serializable {

    private static final long serialVersionUID = 2063830567545672072L;
    public int code;
    public DataPart data;

    public static class DataPart implements Serializable {
        private static final long serialVersionUID = 280585339114006289L;
        public int ios_ver;
        public int android_ver;
        public String android_link;
        public boolean tvlogin;
        public Treasure treasure;
        public Subscribe subscribe;
        public boolean recommendnotif;
        public boolean notif;
        /**
         * Reuses the user data type from UserInfoTemplate instead of declaring its own.
         */
        public UserInfoTemplate.UserData user;
        public int speakmode;
        public String classicon;
        public boolean cls;
        public ArrayList<String> android_whatsnew;
        public ArrayList<String> shareprefix;
        /**
         * Starts empty, unlike android_whatsnew and shareprefix, which stay null when not set.
         */
        public ArrayList<AllChannelData> channelUrls = new ArrayList<>();
    }
    public static class AllChannelData implements Serializable{
        private static final long serialVersionUID = -8530476450672255839L;
        public String chl_nm;
        public String chl_download_link;
    }
    public static class Treasure implements Serializable
    {
        public String url;
        public String img;
    }
    public static class Subscribe implements Serializable
    {
        public String sceneid;
        public String text;
        public String hint;
        public String img;
        public String url;
        public String thmb;
    }
}
