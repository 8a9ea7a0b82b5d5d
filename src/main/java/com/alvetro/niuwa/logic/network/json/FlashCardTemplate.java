/*
 * Holds a flash card set response: a status code and a data block with an id, lists of dlaudio and
 * dlpic strings, and the cards. All three lists start empty, so a new data block holds no null
 * list.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

public class FlashCardTemplate {
    public int code;

    public static class DataPart {
        public String _id;
        public ArrayList<String> dlaudio = new ArrayList<>();
        public ArrayList<String> dlpic = new ArrayList<String>();
        public ArrayList<FlashCardModel> cards = new ArrayList<>();

        /**
         * Prints the two string lists and the cards through their own toString, so each card
         * appears as a CardPart entry.
         */
        @Override
        public String toString() {
            return "DataPart{" +
                    "dlaudio=" + dlaudio +
                    ", dlpic=" + dlpic +
                    ", _id='" + _id + '\'' +
                    ", cards=" + cards +
                    '}';
        }
    }

    public DataPart data;
}
