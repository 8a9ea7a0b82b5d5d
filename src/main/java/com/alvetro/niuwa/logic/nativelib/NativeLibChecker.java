/*
 * Checks whether the app's native library directory, taken from the application info, holds a file
 * for each name a subclass lists. hasAllLibs first resolves the directory and lists it into a map
 * keyed by the directory's own name. It then asks getExpectedLibs for the required names and
 * searches that listing for each one.
 */
package com.alvetro.niuwa.logic.nativelib;

import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;

import java.io.File;
import java.util.HashMap;

public abstract class NativeLibChecker {
    private static String TAG = NativeLibChecker.class.getSimpleName();

    // NativeLibrary prefix folder
    private String getNativeLibPath() {
        String nativeLibPath = AppContext.getContext().getApplicationInfo().nativeLibraryDir;
        return nativeLibPath;
    }

    // native library destination
    private File getNativeLibDirFile() {
        String natvieLibPath = getNativeLibPath();
        // Returns null for a null or empty path, so callers test one reference before touching the
        // file system.
        return !TextUtils.isEmpty(natvieLibPath) ? new File(natvieLibPath) : null;
    }

    private HashMap<String, File[]> listNativeLibs() {
        HashMap<String, File[]>  nativeLibMap = new HashMap<String, File[]>();
        File primaryNativeLib = getNativeLibDirFile();
        if (primaryNativeLib != null && primaryNativeLib.exists()) {
            File[] soFiles = primaryNativeLib.listFiles();
            nativeLibMap.put(primaryNativeLib.getName(), soFiles);
            primaryNativeLib.getName();
            primaryNativeLib.getParentFile();
        }
       return nativeLibMap;
    }

    /**
     * Subclasses return the library file names that must be present; the argument is the
     * directory's name, which Mp3LibChecker ignores.
     */
    protected abstract String[] getExpectedLibs(String path);

    /**
     * Returns false only when the directory exists and some expected name matches no listed file,
     * and a null listing fails every name. A missing or unnamed directory, or an empty expected
     * list, gives true.
     */
    protected boolean hasAllLibs() {
        File file = getNativeLibDirFile();
        if (null != file && file.exists()) {
            String nativeLibDirName = file.getName();
            HashMap<String, File[]> nativeLibMap = listNativeLibs();
            if (!TextUtils.isEmpty(nativeLibDirName) && null != nativeLibMap &&nativeLibMap.containsKey(nativeLibDirName)) {
                File[] soFiles =  nativeLibMap.get(nativeLibDirName);
                String[] expectedSos = getExpectedLibs(nativeLibDirName);
                for(int i = 0; i < expectedSos.length; i++) {
                    boolean find = false;
                    String soFileNameExpected = expectedSos[i];
                    for(int j = 0; soFiles != null && j < soFiles.length; j++) {
                        File soFile = soFiles[j];
                        if (soFile == null) continue;
                        String soFileName = soFile.getName();
                        // Matching uses contains, not equals, so an expected name also matches any
                        // longer file name that embeds it.
                        if (soFileName != null && soFileName.contains(soFileNameExpected)) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
