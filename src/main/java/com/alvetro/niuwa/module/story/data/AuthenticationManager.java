/*
 * Gives the process one story-server session and makes other work wait for it.
 * runWhenAuthenticated either runs a task now or queues it and calls signIn, which sends one JSON
 * POST through the shared Volley queue. The mSigningIn flag keeps a single request in flight. On
 * success the token and user id are stored and the queue is drained; on failure a retry is posted
 * that fires only while tasks still wait. None of the fields are synchronized, and the retry
 * handler runs on the main looper.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.logic.network.ApiUrls;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.module.story.api.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Signs this device in with the story server and holds the session it hands back. The device id
 * is always sent, with the saved e-mail and password when the session store holds them. The
 * session lives as long as the process; the first runWhenAuthenticated after a start signs in.
 */
public class AuthenticationManager {
    /**
     * The story server's sign-in address, read at each sign-in from the one server setting.
     */
    static String signInUrl() {
        return ApiUrls.serverUrl(ApiUrls.BASE_URL) + "/api/stories/signin";
    }

    /**
     * A failed sign-in is tried again after this delay while work is waiting for it.
     */
    static final long RETRY_DELAY_MILLIS = 10 * 1000;

    /**
     * Bound to the main looper, so a retried signIn always runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks wait here in arrival order until a sign-in succeeds. They stay queued across failed
     * attempts.
     */
    private final List<Runnable> mWaiting = new ArrayList<>();
    /**
     * True from the moment a request is queued until its answer is handled. While it is true,
     * further callers only add their task.
     */
    private boolean mSigningIn = false;
    private String mAuthToken;
    private String mUserId;

    public boolean isAuthenticated() {
        // Only the token decides this; mUserId may still be null if the reply left it out.
        return mAuthToken != null;
    }

    public String getAuthToken() {
        if (!isAuthenticated()) {
            throw new NotAuthenticatedException();
        }
        return mAuthToken;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * The account saved in the session store, or null for an anonymous device.
     */
    @Nullable
    public Credentials getUserCredentials() {
        SharedPreferences store = SessionManager.getStore(AppContext.getContext());
        String email = store.getString(SessionManager.KEY_USER_EMAIL, null);
        if (email == null) {
            return null;
        }
        // A saved e-mail with no saved password still yields Credentials whose password is null,
        // and signIn puts that into the body as it is.
        return new Credentials(email, store.getString(SessionManager.KEY_USER_PASSWORD, null));
    }

    /**
     * Runs at once when signed in. Otherwise the runnable waits, on the main thread, for the
     * sign-in that this call starts if none is under way.
     */
    public void runWhenAuthenticated(Runnable runnable) {
        if (isAuthenticated()) {
            runnable.run();
            return;
        }
        // A task is queued even when a sign-in is already under way. signIn then returns at once,
        // and the task waits on that request's outcome.
        mWaiting.add(runnable);
        signIn();
    }

    private void signIn() {
        if (mSigningIn) {
            return;
        }
        mSigningIn = true;

        // The map is final because the getBody override captures it and serialises it only when
        // the queue sends the request. It then holds device_id, plus email and password for a
        // saved account.
        final Map<String, String> body = new HashMap<>();
        body.put("device_id", DeviceIdentityManager.getDeviceId());
        Credentials credentials = getUserCredentials();
        if (credentials != null) {
            body.put("email", credentials.email);
            body.put("password", credentials.password);
        }

        Request<SignInResponse> request = new GsonRequest<SignInResponse>(Request.Method.POST, signInUrl(),
                SignInResponse.class, null,
                new Response.Listener<SignInResponse>() {
                    @Override
                    public void onResponse(SignInResponse response) {
                        onSignedIn(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onSignInFailed();
                    }
                }) {
            // These overrides send the map as a UTF-8 JSON body instead of Volley's default form
            // encoding.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return JsonHelper.toJson(body).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 support is required on every Java platform, so this branch is not
                    // expected to run.
                    throw new RuntimeException(e);
                }
            }
        };
        VolleyManager.getInstance().getRequestQueue().add(request);
    }

    private void onSignedIn(SignInResponse response) {
        mSigningIn = false;
        // A reply that arrives without a token is handled exactly like a network error, including
        // the delayed retry.
        if (response == null || response.token == null) {
            onSignInFailed();
            return;
        }
        mAuthToken = response.token;
        mUserId = response.user_id;

        // The loop runs over a copy, never over the live list. Because mAuthToken is already set,
        // a task that calls runWhenAuthenticated runs inline and is not added to the queue again.
        List<Runnable> waiting = new ArrayList<>(mWaiting);
        mWaiting.clear();
        for (Runnable runnable : waiting) {
            runnable.run();
        }
    }

    private void onSignInFailed() {
        // The flag is cleared first so that the retried signIn is not ignored as already under
        // way.
        mSigningIn = false;
        // Each failure posts exactly one retry. For example, a failure at 0 s retries at 10 s, and
        // if that also fails, the next retry comes at 20 s, for as long as tasks wait.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With nothing waiting, the retry is dropped. The next runWhenAuthenticated then
                // starts a fresh sign-in itself.
                if (!mWaiting.isEmpty()) {
                    signIn();
                }
            }
        }, RETRY_DELAY_MILLIS);
    }

    /**
     * Thrown when the auth token is asked for before the device has signed in.
     */
    public static class NotAuthenticatedException extends RuntimeException {
        public NotAuthenticatedException() {
            super("The device has not signed in with the story server yet.");
        }
    }

    public static class Credentials {
        public final String email;
        public final String password;

        public Credentials(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    /**
     * The sign-in answer: {"token": "...", "user_id": "..."}.
     */
    static class SignInResponse {
        String token;
        String user_id;
    }
}
