/*
 * A checked exception that carries only a detail message supplied by the caller.
 */
package com.alvetro.niuwa.common.helper.permissions;

public class NoCameraPermissionException extends Exception {
    public NoCameraPermissionException(String detailMessage) {
        super(detailMessage);
    }
}
