/*
 * Looks up a frame on the current thread's stack so that logging code can report the place it was
 * called from.
 */
package com.alvetro.niuwa.common.util.xutils.util;

/**
 * Finds who called a logging method.
 */
public class StackTraceUtil {

    /**
     * The frame that called the method which calls this one: with frames getStackTrace,
     * getCaller, the logging method and its caller, the fourth.
     */
    public static StackTraceElement getCaller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Math.min keeps the index inside the array: on a stack shorter than four frames it
        // returns the last frame instead of throwing.
        return stack[Math.min(3, stack.length - 1)];
    }
}
