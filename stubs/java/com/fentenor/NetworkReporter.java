/*
 * Stand-in for the A/B testing SDK's network type reporting switch. Nothing is reported.
 */
package com.fentenor;

public class NetworkReporter {

    private static boolean enabled;

    public static void a(boolean report) {
        enabled = report;
    }
}
