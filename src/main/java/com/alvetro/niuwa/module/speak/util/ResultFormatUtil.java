/*
 * Builds display text from a sentence list, numbering entries from 1. Every entry begins with a
 * newline, so non-empty output starts with one.
 */
package com.alvetro.niuwa.module.speak.util;

import com.alvetro.niuwa.module.speak.model.Result;

import java.util.List;

/**
 * Text of a result's sentence details, one entry per sentence.
 */
public class ResultFormatUtil {

    /**
     * Each entry gives the sentence, its reading time and its score.
     */
    public static String formatDetails_CN(List<Result.Sentence> sentences) {
        // A null or empty list yields an empty string.
        StringBuilder sb = new StringBuilder();
        if (sentences != null) {
            for (int i = 0; i < sentences.size(); i++) {
                Result.Sentence sentence = sentences.get(i);
                // Sentence numbers are i + 1, so the first sentence is 1. Reading time and score
                // are appended as the raw numbers stored in the Sentence.
                sb.append("\n句子").append(i + 1).append("：").append(sentence.content)
                        .append("\n朗读时长：").append(sentence.time_len)
                        .append("\n得分：").append(sentence.total_score);
            }
        }
        return sb.toString();
    }

    /**
     * Each entry gives the sentence and its score.
     */
    public static String formatDetails_EN(List<Result.Sentence> sentences) {
        StringBuilder sb = new StringBuilder();
        if (sentences != null) {
            for (int i = 0; i < sentences.size(); i++) {
                Result.Sentence sentence = sentences.get(i);
                // Same layout as the Chinese version minus the reading-time line.
                sb.append("\n句子").append(i + 1).append("：").append(sentence.content)
                        .append("\n得分：").append(sentence.total_score);
            }
        }
        return sb.toString();
    }
}
