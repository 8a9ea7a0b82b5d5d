/*
 * Receives a result object through onResult and a completion signal through onDone.
 */
package com.alvetro.niuwa.common.dialog;

public interface Callback {
    void onResult(Object data);

    void onDone();
}
