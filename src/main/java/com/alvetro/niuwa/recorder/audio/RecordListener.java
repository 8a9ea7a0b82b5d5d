/*
 * Callbacks a recorder uses to report that recording started, stopped or failed.
 */
package com.alvetro.niuwa.recorder.audio;

public interface RecordListener {

    void onRecordStart();

    void onRecordStop();

    void onRecordError();

}
