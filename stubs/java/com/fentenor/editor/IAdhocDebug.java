/*
 * Stand-in for the A/B testing SDK's debug experiment callback.
 */
package com.fentenor.editor;

public interface IAdhocDebug {

    void onStart();

    void onSuccess(String result);

    void onFailed(String error);
}
