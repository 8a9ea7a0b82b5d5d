/*
 * Every public method queues a Runnable on one single-thread executor, so requests to receivers
 * run in call order and never overlap. Each Runnable goes through request, which opens a fresh
 * HttpURLConnection to the receiver's first advertised address and port. The callback and listener
 * are called on that worker thread, not on the caller's thread. After shutdown the executor
 * rejects further tasks with RejectedExecutionException, so an instance cannot be reused.
 */
package com.alvetro.niuwa.module.video.render.airplay;

import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.ServiceInfo;

/**
 * Talks to an AirPlay receiver found through JmDNS: POST /play, POST /stop, GET /playback-info
 * and POST /scrub, one request at a time on a worker thread. Play and stop results go to the
 * callback; playback info and seeks go to the playback listener. Positions cross the listener in
 * milliseconds, the receiver speaks seconds.
 */
public class AirPlayClientService {

    private static final int TIMEOUT_MILLIS = 5000;
    /**
     * Pulls the duration and position values out of the playback-info plist. For example,
     * "<key>duration</key> <real>120.5</real>" gives group 1 "duration" and group 2 "120.5". Only
     * digits and dots match, so signed or exponent values are skipped.
     */
    private static final Pattern PLIST_REAL =
            Pattern.compile("<key>(duration|position)</key>\\s*<real>([0-9.]+)</real>");

    private final AirPlayClientCallback mCallback;
    /**
     * A single worker thread is what serialises play, stop, info and seek requests.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public AirPlayClientService(AirPlayClientCallback callback) {
        mCallback = callback;
    }

    public void playVideo(final URL videoURL, final ServiceInfo serviceInfo) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Body in text/parameters form: a Content-Location line with the media URL,
                    // and Start-Position 0 so playback starts at the beginning.
                    String body = "Content-Location: " + videoURL + "\nStart-Position: 0\n";
                    request(serviceInfo, "POST", "/play", body);
                    // Success here means request returned, which it does for any 2xx status.
                    mCallback.onPlayVideoSuccess(videoURL);
                } catch (IOException e) {
                    mCallback.onPlayVideoError(videoURL, e.getMessage());
                }
            }
        });
    }

    public void stopVideo(final ServiceInfo serviceInfo) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request(serviceInfo, "POST", "/stop", null);
                    mCallback.onStopVideoSuccess();
                } catch (IOException e) {
                    mCallback.onStopVideoError(e.getMessage());
                }
            }
        });
    }

    public void getPlayBackInfo(final ServiceInfo serviceInfo, final IRenderPlayBackListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String plist = request(serviceInfo, "GET", "/playback-info", null);
                    // Both values stay 0 when the plist lacks that key, so a missing duration
                    // reaches the listener as 0.
                    double duration = 0;
                    double position = 0;
                    Matcher matcher = PLIST_REAL.matcher(plist);
                    while (matcher.find()) {
                        if ("duration".equals(matcher.group(1))) {
                            // A later match for the same key overwrites an earlier one.
                            duration = Double.parseDouble(matcher.group(2));
                        } else {
                            position = Double.parseDouble(matcher.group(2));
                        }
                    }
                    // Seconds become milliseconds, truncated toward zero; for example, position
                    // 12.3456 gives 12345 and duration 120.5 gives 120500.
                    listener.onUpdatePlayProgress((int) (position * 1000), (int) (duration * 1000));
                } catch (IOException e) {
                    // The next poll asks again.
                }
            }
        });
    }

    public void airplaySeek(final ServiceInfo serviceInfo, final long pos, final IRenderPlayBackListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Milliseconds become seconds for the query; for example, pos 90500 sends
                    // position=90.5.
                    request(serviceInfo, "POST", "/scrub?position=" + (pos / 1000.0), null);
                    listener.onRenderPlaySeekSucceed();
                } catch (IOException e) {
                    // The receiver keeps its position.
                }
            }
        });
    }

    public void shutdown() {
        // Interrupts the worker and drops the queued tasks, whose callbacks then never fire.
        mExecutor.shutdownNow();
    }

    private String request(ServiceInfo serviceInfo, String method, String path, String body) throws IOException {
        // Only the first advertised address is tried; the other addresses are never used.
        String[] hosts = serviceInfo.getHostAddresses();
        // An empty address list surfaces as IOException, so each caller handles it like a network
        // failure.
        if (hosts.length == 0) {
            throw new IOException("no address for " + serviceInfo.getName());
        }
        // The URL joins the host, the advertised port and the path; with port 7000 and path /stop
        // it ends in ":7000/stop".
        URL url = new URL("http://" + hosts[0] + ":" + serviceInfo.getPort() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", "MediaControl/1.0");
            // Only play sends a body. setDoOutput must come before getOutputStream, or the stream
            // cannot be opened for writing.
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/parameters");
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit: 204 / 100 = 2 passes, while 404 /
            // 100 = 4 throws IOException naming the method, path and code.
            if (code / 100 != 2) {
                throw new IOException(method + " " + path + " answered " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The whole reply is buffered in memory and decoded as UTF-8. Only the playback-info
            // caller uses the text.
            return reply.toString("UTF-8");
        } finally {
            // disconnect runs on success and on every thrown IOException alike.
            connection.disconnect();
        }
    }
}
