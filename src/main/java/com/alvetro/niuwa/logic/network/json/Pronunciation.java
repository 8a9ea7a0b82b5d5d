/*
 * Serializable holder of a word list. The list and each entry carry fixed serialVersionUIDs, so a
 * stored or passed form stays readable while the fields are unchanged.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The words of a sentence, sent to the speech engine as its reference text.
 */
public class Pronunciation implements Serializable {

    private static final long serialVersionUID = 2874213564937415520L;

    public ArrayList<Word> wordlist;

    public static class Word implements Serializable {

        private static final long serialVersionUID = -3184718562910481230L;

        public String word;
    }
}
