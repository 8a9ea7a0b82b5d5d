/*
 * Callback reporting whether record permission is granted or not granted.
 */
package com.alvetro.niuwa.module.interact.course;

public interface CheckPermissionListener {
	void hasNotOpenRecordPermission();

	void hasRecordPermission();

}
