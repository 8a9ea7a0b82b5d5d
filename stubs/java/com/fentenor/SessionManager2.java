/*
 * Stand-in for the A/B testing SDK's session tracking: keeps its settings and the start time of
 * the session it starts. No session is reported anywhere.
 */
package com.fentenor;

public class SessionManager2 {

    private static final SessionManager2 INSTANCE = new SessionManager2();
    private boolean durationReport;
    private boolean sessionReport;
    private long intervalMillis;
    private long sessionStart;

    public static SessionManager2 a() {
        return INSTANCE;
    }

    public void a(boolean durationReport) {
        this.durationReport = durationReport;
    }

    public void b(boolean sessionReport) {
        this.sessionReport = sessionReport;
    }

    public void a(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * Starts a session.
     */
    public void d() {
        sessionStart = System.currentTimeMillis();
    }
}
