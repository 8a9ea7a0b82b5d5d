/*
 * Follows a video URL through HTTP redirects on a background thread and reports the final URL to a
 * listener. doInBackground reads the URL and cookie, then calls handleRedirect, which opens one
 * connection per hop, reads the status and calls itself again on each 3xx response until it gets a
 * final answer. The counter and the connection field persist between hops of the same run.
 * onPostExecute passes the result to the listener taken from the presenter at construction.
 */
package com.alvetro.niuwa.module.video.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.SystemUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 有些视频链接会有多层重定向(3xx相应状态),
 * 此工具把能追溯出视频的真实URL,但是必须是单线程才能用
 */
public class VideoRedirectParser extends AsyncTask<String, Void, VideoRedirectParser.RedirectResult> {
    private static final String TAG = VideoRedirectParser.class.getSimpleName();

    /**
     * Counts 3xx responses across the recursive handleRedirect calls. With MAX_COUNT 8, the eighth
     * redirect response ends the chain as OVER_REDIRECT_COUNT, so at most seven Location hops are
     * followed.
     */
    private static final int MAX_COUNT = 8;
    private int counter = 0;

    private String originalUri;
    private WeakReference<VideoPresenter> mOuterRef;
    private IRedirectParseListener listener;
    /**
     * Holds the most recently opened connection. Each recursive call replaces it, and the finally
     * block in doInBackground disconnects whichever one is left.
     */
    private HttpURLConnection mHttpURLConnection;

    public VideoRedirectParser(VideoPresenter presenter, int from, int to) {
        mOuterRef = new WeakReference<>(presenter);
        // The listener is read from the weak reference once, here, so it is null if the presenter
        // is already gone at construction.
        listener = mOuterRef.get();
    }

    @Override
    protected void onPostExecute(RedirectResult result) {
        // Runs on the main thread with the result from doInBackground. Every failure type goes to
        // onRedirectUrlFailed.
        switch (result.rspType) {
            case SUCCESS:
                if (listener != null) {
                    listener.onRedirectUrlSucceed(result);
                }
                break;
            case REDIRECT_FAIL_4XX_5XX:
            case OVER_REDIRECT_COUNT:
            case UNKNOWN_FAIL:
                if (listener != null) {
                    listener.onRedirectUrlFailed(result);
                }
                break;
            default:
                break;
        }
        // Dropping the listener means it is notified at most once.
        listener = null;
    }

    /**
     * VideoRedirectParser.execute(URL, Cookie)
     */
    @Override
    protected RedirectResult doInBackground(String... params) {
        RedirectResult result = null;

        try {
            // Expects two params, the URL and then the cookie. Fewer params throw and fall into
            // the catch.
            String uri = String.valueOf(params[0]);
            String cookie = String.valueOf(params[1]);
            originalUri = uri;

            result = handleRedirect(uri, cookie);
            // handleRedirect sets uri to the last URL reached, and uriOri keeps the first one.
            result.uriOri = originalUri;

            return result;
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O failure, becomes UNKNOWN_FAIL with
            // rspCode -1.
            result = new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, originalUri, -1);
            return result;
        } finally {
            if (mHttpURLConnection != null) {
                try {
                    mHttpURLConnection.disconnect();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    private RedirectResult handleRedirect(String uri, String cookie) throws Exception {
        RedirectResult result;

        URL url = new URL(uri);
        mHttpURLConnection = (HttpURLConnection) url.openConnection();
        mHttpURLConnection.setConnectTimeout(10 * 1000);
        mHttpURLConnection.setReadTimeout(10 * 1000);
        // URLs containing the fixed host text are fetched with GET, and all others with HEAD,
        // which returns the status and headers without a body.
        if (!uri.contains("alvetro.com")) {
            mHttpURLConnection.setRequestMethod("HEAD");
        } else {
            mHttpURLConnection.setRequestMethod("GET");
        }
        mHttpURLConnection.setRequestProperty("User-Agent", SystemUtils.getUserAgent());
        mHttpURLConnection.setRequestProperty("accept", "*/*");
        if (cookie != null) {
            mHttpURLConnection.setRequestProperty("Cookie", cookie);
        }

        mHttpURLConnection.connect();
        int rspCode = mHttpURLConnection.getResponseCode();

        // disconnect asap
        try {
            mHttpURLConnection.disconnect();
        } catch (Exception e) {
            CrashReporter.logException(e);
            // If disconnect fails, the chain ends as UNKNOWN_FAIL with the code already read.
            return new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, uri, rspCode);
        }

        // Codes of 400 and above end the chain, and 301, 302, 303 and 307 are followed. 2xx
        // succeeds, and anything else, such as 304, is UNKNOWN_FAIL.
        if (rspCode >= 400) { //400/500
            result = new RedirectResult(RedirectResult.RspType.REDIRECT_FAIL_4XX_5XX, uri, rspCode);
        } else if (rspCode == HttpURLConnection.HTTP_MOVED_PERM
                || rspCode == HttpURLConnection.HTTP_MOVED_TEMP
                || rspCode == HttpURLConnection.HTTP_SEE_OTHER
                || rspCode == 307) {
            // need redirect
            counter++;
            if (counter >= MAX_COUNT) {
                result = new RedirectResult(RedirectResult.RspType.OVER_REDIRECT_COUNT, uri, rspCode);
            } else {
                // get redirect url from "location" header field
                String newUrl = mHttpURLConnection.getHeaderField("Location");
                if (!TextUtils.isEmpty(newUrl)) {
                    try {
                        newUrl = new URI(uri).resolve(new URI(newUrl)).toString();
                    } catch (URISyntaxException e) {
                        return new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, uri, rspCode);
                    }

                    // The recursion carries the same cookie to the next hop, and the result of the
                    // deepest call is returned unchanged.
                    result = handleRedirect(newUrl, cookie);
                } else {
                    // A 3xx response without a Location header cannot be followed.
                    result = new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, uri, rspCode);
                }
            }
        } else if (rspCode >= 200 && rspCode < 300) {
            result = new RedirectResult(RedirectResult.RspType.SUCCESS, uri, rspCode);
        } else {
            result = new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, uri, rspCode);
        }
        return result;
    }

    public interface IRedirectParseListener {
        void onRedirectUrlSucceed(RedirectResult result);

        void onRedirectUrlFailed(RedirectResult result);
    }

    public static class RedirectResult {
        public enum RspType {
            SUCCESS,
            REDIRECT_FAIL_4XX_5XX,
            OVER_REDIRECT_COUNT,
            UNKNOWN_FAIL
        }

        /**
         * uri is the URL whose response decided rspType. uriOri is the first URL and is set only
         * by doInBackground.
         */
        public String uri;
        public String uriOri;
        public RspType rspType;
        public int rspCode;

        public RedirectResult(RspType rspType, String uri, int rspCode) {
            this.rspType = rspType;
            this.uri = uri;
            this.rspCode = rspCode;
        }
    }
}
