/*
 * Holds a response code and a list of entries, each with a ttl, a total count and an unlocked
 * count.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.List;

public class SystemCourseTemplate implements Serializable {
    public int code;
    public List<Data> data;

    public static class Data implements Serializable {
        public String ttl;
        public int all;  //课件总数
        public int has;  //已解锁课件数
    }
}
