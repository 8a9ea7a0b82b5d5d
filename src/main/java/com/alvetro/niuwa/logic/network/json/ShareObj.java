/*
 * Holds the content and target channels of one share action.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.Arrays;

public class ShareObj {

    public String title;
    public String content;
    public String imageurl;
    public String linkurl;
    public String lessonId;
    public String[] channels;
    public String source;

    @Override
    public String toString() {
        // lessonId and source are left out of the text. Arrays.toString prints channels element by
        // element, or null when the array is null.
        return "ShareObj{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", linkurl='" + linkurl + '\'' +
                ", channels=" + Arrays.toString(channels) +
                '}';
    }
}
