/*
 * Plain holder for one evaluation: overall values of the reading and a list of per-sentence
 * scores. XmlResultParser fills it, and ResultFormatUtil turns the sentence list into text.
 */
package com.alvetro.niuwa.module.speak.model;

import java.util.ArrayList;

/**
 * A speech evaluation result: the overall score of one reading and, per sentence, its own score.
 * The activities fill only content; XmlResultParser fills the rest from an evaluation report.
 */
public class Result {

    /**
     * Kind of reading, e.g. "read_sentence".
     */
    public String category;

    /**
     * "cn" or "en".
     */
    public String language;

    /**
     * Reading time, in the report's own unit.
     */
    public int time_len;

    /**
     * The text that was read.
     */
    public String content;

    /**
     * Score of the whole reading, taken from the first scored element of the report.
     */
    public float total_score;

    /**
     * Set when the reading did not match the text at all.
     */
    public boolean is_rejected;

    /**
     * Extra status text from the report; null when the attribute is absent.
     */
    public String except_info;

    /**
     * Starts as an empty list, never null, so the parser can add to it and formatters can iterate
     * without checks.
     */
    public ArrayList<Sentence> sentences = new ArrayList<Sentence>();

    /**
     * One sentence of the reading.
     */
    public static class Sentence {
        public String content;
        public int time_len;
        public float total_score;
    }
}
