/*
 * Checks permissions without requesting them. checkAudioPermission stores the listener in a public
 * field and calls exactly one of its callbacks before returning. It decides with
 * AudioPermissionChecker and the application context, not the context given to the constructor.
 * hasPermissions checks runtime permissions.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alvetro.niuwa.AppContext;

public class PermissionChecker {
    public static final String TAG = PermissionChecker.class.getSimpleName();

    public interface PermissionCheckListener {
        public void onGranted();

        public void onDenied();
    }

    public PermissionCheckListener listener;

    private Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public PermissionChecker() {
    }

    protected static final int REQUEST_CODE = 123;


    public void checkAudioPermission(PermissionCheckListener permissionListener) {
        this.listener = permissionListener;
        int status;
        status = AudioPermissionChecker.checkAudioPermission(AppContext.getContext()) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (status == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted();
        } else {
            listener.onDenied();
        }
    }

    /**
     * Below Android 6.0 permissions are granted at install time, so true is returned. From 6.0 on
     * every listed permission must be granted, and an empty list also gives true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                boolean granted = android.support.v4.content.ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    return false;
                }
            }
        }
        return true;
    }

}
