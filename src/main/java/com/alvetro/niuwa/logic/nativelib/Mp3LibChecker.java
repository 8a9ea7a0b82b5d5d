/*
 * Singleton checker whose only expected library is libmp3lame.so. isLibAvailable hands the check
 * to NativeLibChecker.hasAllLibs, which searches the app's native library directory for that name.
 */
package com.alvetro.niuwa.logic.nativelib;

import java.util.ArrayList;

public class Mp3LibChecker extends NativeLibChecker {

    static ArrayList<String> EXPECTED_LIBS = new ArrayList<String>();
    private static Mp3LibChecker INSTANCE = new Mp3LibChecker();
    static {
        EXPECTED_LIBS.add("libmp3lame.so");
    }

    private Mp3LibChecker(){}

    public static Mp3LibChecker getInstance() {
        return INSTANCE;
    }

    @Override
    protected String[] getExpectedLibs(String path) {
        return EXPECTED_LIBS.toArray(new String[0]);
    }
    public boolean isLibAvailable() {
        return super.hasAllLibs();
    }
}
