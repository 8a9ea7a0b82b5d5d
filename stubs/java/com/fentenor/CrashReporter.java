/*
 * Stand-in for the A/B testing SDK's crash reporting switch. Nothing is reported anywhere.
 */
package com.fentenor;

public class CrashReporter {

    private static final CrashReporter INSTANCE = new CrashReporter();
    private boolean enabled;

    public static CrashReporter a() {
        return INSTANCE;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
