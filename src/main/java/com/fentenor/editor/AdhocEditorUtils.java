/*
 * Talks to a remote experiment service on behalf of this device's client id. One call forces the
 * client into a debug experiment by sending a code; the other clears every forced enrollment. Each
 * request reports through IAdhocDebug: onStart before sending, then onSuccess with the response
 * body, or onFailed with a message prefixed "AdhocDebugError". The client id is read through
 * ClientIdProvider using AdhocTracker.sAdhocContext, which AdhocConfig.init sets. Small helpers
 * also tell whether an activity is anything but the debug screen, and read or write the editing
 * flag kept by EditorState.
 */
package com.fentenor.editor;

import android.app.Activity;

import com.fentenor.RequestCallback;
import com.fentenor.HttpClient;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.HttpRequest2;
import com.fentenor.HttpResponse2;
import com.fentenor.ClientIdProvider;
import com.fentenor.AdhocLog;
import com.fentenor.EditorState;

import org.json.JSONObject;

public class AdhocEditorUtils {

    private final static String TAG = "AdhocEditorUtils";

    /**
     * Compared by full class name in isCanEditor.
     */
    private static final String EDITOR_ACTIVITY_NAME =
            "com.fentenor.editor.testernew.AdhocDebugActivity";


    /**
     * A null callback returns before the client id is read and before any request is sent.
     */
    public static void exitDebugExperiment(final IAdhocDebug adhocDebug) {
        if (adhocDebug == null) {
            return;
        }
        String clientId = ClientIdProvider.a(AdhocTracker.sAdhocContext).a();

        adhocDebug.onStart();

        // The client id goes in the query string; this request has only a URL and no body.
        String url = "https://experiment.abtest-service.example"+"/delete_all_force_clients";
        url += "?client_id=" + clientId;
        HttpRequest2 adhocRequest = HttpRequest2
                .a()
                .a(url);

        HttpClient.a().a(adhocRequest, new RequestCallback() {
            @Override
            public void onSuccess(HttpRequest2 httpRequest,
                                  HttpResponse2 httpResponse) {
                // The success path can still carry a null response, so that case is checked before
                // reading the e() result flag.
                if (httpResponse == null) {
                    adhocDebug.onFailed("AdhocDebugError\n Adhoc http response is null.");
                } else {
                    boolean success = httpResponse.e();
                    try {
                        if (success) {
                            String rlt = httpResponse.c().a();
                            adhocDebug.onSuccess(rlt);
                        } else {
                            String error = httpResponse.d();
                            adhocDebug.onFailed("AdhocDebugError\n" + error);
                        }
                    } catch (Throwable t) {
                        // Any throwable raised while reading the body is logged and reported as a
                        // generic error, so the callback still gets exactly one onFailed.
                        AdhocLog.a(t);
                        adhocDebug.onFailed("AdhocDebugError\nUnknown error.");
                    }
                }
            }

            @Override
            public void onFailed(HttpRequest2 httpRequest,
                                 HttpResponse2 httpResponse) {
                // The failure message is produced by HttpResponse2's static a() from whatever
                // response arrived.
                String error = HttpResponse2.a(httpResponse);
                adhocDebug.onFailed("AdhocDebugError\n" + error);
            }
        });
    }

    /**
     * Sends client_id and qr_code as a JSON body; a null callback means no request is sent.
     */
    public static void intoDebugExperiment(final String code, final IAdhocDebug adhocDebug) {
        if (adhocDebug == null) {
            return;
        }
        String clientId = ClientIdProvider.a(AdhocTracker.sAdhocContext).a();
        adhocDebug.onStart();

        JSONObject jsonObject = new JSONObject();

        // If a put fails, it is only logged, and the request still goes out with whatever fields
        // were added.
        try {
            jsonObject.put("client_id", clientId);
            jsonObject.put("qr_code", code);
        } catch (Exception e) {
            AdhocLog.a(e);
        }

        // The JSON body is attached through b() before the URL is set.
        HttpRequest2 adhocRequest = HttpRequest2
                .a().b(jsonObject.toString())
                .a("https://experiment.abtest-service.example"+"/force_clients");

        HttpClient.a().a(adhocRequest, new RequestCallback() {
            @Override
            public void onSuccess(HttpRequest2 httpRequest,
                                  HttpResponse2 httpResponse) {
                if (httpResponse == null) {
                    adhocDebug.onFailed("AdhocDebugError\n Adhoc http response is null.");
                } else {
                    boolean success = httpResponse.e();
                    try {
                        if (success) {
                            String rlt = httpResponse.c().a();
                            // The body is logged before the callback is invoked.
                            AdhocLog.c(TAG, "onSuccess -------- " + rlt);
                            adhocDebug.onSuccess(rlt);
                        } else {
                            String error = httpResponse.d();
                            adhocDebug.onFailed("AdhocDebugError\n" + error);
                        }
                    } catch (Throwable t) {
                        AdhocLog.a(t);
                        adhocDebug.onFailed("AdhocDebugError\nUnknown error.");
                    }
                }
            }

            @Override
            public void onFailed(HttpRequest2 httpRequest,
                                 HttpResponse2 httpResponse) {
                String error = HttpResponse2.a(httpResponse);
                adhocDebug.onFailed("AdhocDebugError\n" + error);
            }
        });
    }

    /**
     * Returns false only for the exact debug activity class name, so a subclass of it still
     * returns true; a null activity throws.
     */
    public static boolean isCanEditor(Activity activity) {

        String currentActivityName = activity.getClass().getName();

        boolean isAdhocActivity =
                currentActivityName.equals(EDITOR_ACTIVITY_NAME);
        return !isAdhocActivity;
    }

    /**
     * The editing flag lives in the EditorState singleton, not in this class.
     */
    public static boolean isEditing() {
        return EditorState.a().c();
    }

    public static void setEditing(boolean isEditor) {
        EditorState.a().a(isEditor);
    }

}
