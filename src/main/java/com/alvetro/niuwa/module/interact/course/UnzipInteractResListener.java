/*
 * Callback for unzip outcomes: success passes a path, failure passes nothing, plus a boolean
 * isFinish query.
 */
package com.alvetro.niuwa.module.interact.course;

public interface UnzipInteractResListener {
	boolean isFinish();
	void onUnZipSuccess(String path);
	void onUnZipFail();
}
