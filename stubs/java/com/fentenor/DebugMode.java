/*
 * Stand-in for the A/B testing SDK's debug switch.
 */
package com.fentenor;

public class DebugMode {

    private static boolean enabled;

    public static void a(boolean debug) {
        enabled = debug;
    }
}
