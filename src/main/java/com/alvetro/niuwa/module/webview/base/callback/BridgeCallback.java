/*
 * Calls the hosting web activity implements. WriteActivity acts on the write result, the top-right
 * button and going back, and leaves the rest empty.
 */
package com.alvetro.niuwa.module.webview.base.callback;

/**
 * What the page's JS bridge (JsScope, and the broadcasts of OriginalJsScope) asks of the web
 * activity that hosts it.
 */
public interface BridgeCallback {

    void showRightTopBtn(boolean show);

    void showRightTopBtn(String show);

    void doShare(String json);

    void dealWriteResult(String json);

    void startRecording(String param);

    void startRecordingPron(String str);

    void stopRecording();

    void onSectionCompleted(String json);

    void onGameCompleted(String json);

    void goToLesson(String str);

    void brideGoBack();
}
