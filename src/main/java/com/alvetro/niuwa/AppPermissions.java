/*
 * Keeps the app's custom push permission strings as constants, so every caller uses the same
 * spelling.
 */
package com.alvetro.niuwa;

/**
 * 权限统一管理
 */
public final class AppPermissions {

    public static final class PushPermissions {
        public static final String JPUSH_PERMISSION = "com.alvetro.niuwa.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_PERMISSION = "com.alvetro.niuwa.permission.MIPUSH_RECEIVE";
    }
}
