/*
 * Relays any broadcast it receives to its callback as a course-report success, without reading the
 * intent.
 */
package com.alvetro.niuwa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SendCourseReportReceiver extends BroadcastReceiver{

    /**
     * The prefix and the fully qualified class name are joined with no separator.
     */
    public static final String ACTION_SEND_COURSE_REPORT = "com.alvetro.niuwa.service"
            + SendCourseReportReceiver.class.getName();

    private CourseReportCallback callback;

    public SendCourseReportReceiver(CourseReportCallback callBack) {
        this.callback = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null callback the broadcast is a no-op.
        if (this.callback != null) {
            this.callback.sendCourseReportSuccess();
        }
    }

    public interface CourseReportCallback {

        void sendCourseReportSuccess();
    }

}
