/*
 * A pair of callbacks an operation uses to deliver either its result or its failure.
 */
package com.alvetro.niuwa.module.story.data.live;

public interface LiveDataListener<O extends LiveDataOperation, R> {
    void onLiveDataReady(O operation, R result);

    void onLiveDataFailed(O operation, Exception e);
}
