/*
 * Gives a recording time limit in milliseconds: 2000 plus 600 per space-separated word, so "a b c"
 * gives 3800.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.text.TextUtils;

public class TimeOutUtil {
    public static int getMaxTime(String sentence) {
        int timeOut = 2 * 1000;

        if (!TextUtils.isEmpty(sentence)) {
            String[] words = sentence.split(" ");
            timeOut += words.length * 600;
        }
        return timeOut;
    }
}
