/*
 * Returns a random int from 0 up to but not including the given bound, or 0 when the bound is zero
 * or negative.
 */
package com.alvetro.niuwa.common.util.file;

import java.util.Random;

public class RandomUtils {

    public static int randomBelow(int totalNum) {
        if (totalNum > 0) {
            Random random = new Random();
            return random.nextInt(totalNum);
        } else {
            return 0;
        }
    }
}
