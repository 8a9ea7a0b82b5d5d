/*
 * Stand-in for the Ping++ payment SDK's log switch (payment SDK, not served by any registry).
 * Only the flag the app sets exists; the stand-in logs its own steps when it is on.
 */
package com.pingplusplus.android;

public class PingppLog {

    public static boolean DEBUG = false;
}
