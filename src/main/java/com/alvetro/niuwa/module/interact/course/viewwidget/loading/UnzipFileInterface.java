/*
 * Callbacks for unzip progress per url and course, failure, and success.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.loading;

public interface UnzipFileInterface {
    void refreshUnZipFileProgress(String url, int progresss, String courseId);

    void onUnZipFail();

    void onUnZipSuccess(String url);
}
