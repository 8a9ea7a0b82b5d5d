/*
 * Checks whether the default camera can be opened, and releases it right away. Any exception from
 * the open attempt is reported as unavailable.
 */
package com.alvetro.niuwa.common.helper.permissions;

import android.hardware.Camera;

public class CameraPermission {
    private static final String TAG = CameraPermission.class.getSimpleName();

    public static boolean isCameraAvailable() {
        Camera c = null;
        try {
            releaseCamera(c);
            // Camera.open() throws when it cannot connect, and the catch turns that into false.
            // The finally block then releases any camera that did open, before the method returns.
            c = Camera.open();
            return true;
        } catch (Exception e){
            return false;
        } finally {
            releaseCamera(c);
        }
    }

    private static void releaseCamera(Camera c) {
        if (c != null) {
            c.release();
        }
    }
}
