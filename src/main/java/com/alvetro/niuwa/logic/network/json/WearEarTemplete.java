/*
 * Serializable response of a status code and one Data record, which holds a bid string, two int
 * counts and two doubles, listen and watch.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class WearEarTemplete implements Serializable {

    public int code;

    public Data data;

    public static class Data implements Serializable {

        public String bid;
        public int flashcard;
        public int story;

        public double listen;
        public double watch;
    }
}
