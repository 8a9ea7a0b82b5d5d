/*
 * Wraps a lesson-progress response whose data carries the parcelable top-level Guavatar, named in
 * full.
 */
package com.alvetro.niuwa.logic.network.json;

/*-
Desc: 获取课程进度
*/

public class LessonProgressTemplate {

    public int code;
    public Data data;

    public static class Data {

        public com.alvetro.niuwa.logic.network.json.Guavatar guavatar;
    }
}
