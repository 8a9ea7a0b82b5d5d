/*
 * Stand-in for the Chivox speech-scoring engine (com.chivox, a native cloud SDK that no registry
 * serves). It scores no pronunciation: each recording gets an engine message in the JSON shape
 * the app parses (RecordTemplete), with a score computed from the recording's length against the
 * reference text and from its loudness. Volume messages carry the loudness of each fed chunk.
 * Messages are delivered on the engine's own thread, as the real engine does.
 */
package com.chivox;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class AIEngine {

    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    /**
     * Error id of a recording longer than MAX_DURATION_MS.
     */
    static final String ERROR_DURATION_OVER_LIMIT = "40092";
    static final long MAX_DURATION_MS = 60000;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final AtomicLong sNextToken = new AtomicLong(1);
    private static final Map<Long, Engine> sEngines = new HashMap<Long, Engine>();

    /**
     * Returns 0 when cfg is not a JSON object.
     */
    public static long aiengine_new(String cfg, Context context) {
        try {
            new JSONObject(cfg);
        } catch (Exception e) {
            return 0;
        }
        long handle = sNextHandle.getAndIncrement();
        synchronized (sEngines) {
            sEngines.put(handle, new Engine());
        }
        return handle;
    }

    public static int aiengine_delete(long engine) {
        Engine e;
        synchronized (sEngines) {
            e = sEngines.remove(engine);
        }
        if (e == null) {
            return -1;
        }
        e.worker.shutdown();
        return 0;
    }

    public static int aiengine_get_device_id(byte[] buf, Context context) {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = "unknown";
        }
        byte[] bytes = id.getBytes();
        int n = Math.min(bytes.length, buf.length);
        System.arraycopy(bytes, 0, buf, 0, n);
        return n;
    }

    /**
     * Opens one evaluation. The token id of the evaluation is written into id.
     */
    public static int aiengine_start(long engine, String cfg, byte[] id, aiengine_callback callback, Context context) {
        Engine e = get(engine);
        if (e == null || callback == null) {
            return -1;
        }
        try {
            JSONObject json = new JSONObject(cfg);
            Session s = new Session();
            s.callback = callback;
            s.token = Long.toHexString(sNextToken.getAndIncrement());
            byte[] token = s.token.getBytes();
            if (id != null) {
                System.arraycopy(token, 0, id, 0, Math.min(token.length, id.length));
            }
            s.request = json.optJSONObject("request");
            JSONObject audio = json.optJSONObject("audio");
            if (audio != null) {
                s.bytesPerSecond = audio.optInt("sampleRate", 16000) * audio.optInt("channel", 1)
                        * audio.optInt("sampleBytes", 2);
            }
            s.intensity = json.optInt("soundIntensityEnable", 0) == 1;
            synchronized (e) {
                e.session = s;
            }
            return 0;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Adds 16-bit little-endian samples to the open evaluation.
     */
    public static int aiengine_feed(long engine, byte[] data, int size) {
        Engine e = get(engine);
        if (e == null || data == null) {
            return -1;
        }
        final Session s;
        double chunkSquares = 0;
        int samples = 0;
        synchronized (e) {
            s = e.session;
            if (s == null) {
                return -1;
            }
            for (int i = 0; i + 1 < Math.min(size, data.length); i += 2) {
                int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                chunkSquares += (double) sample * sample;
                samples++;
            }
            s.bytes += size;
            s.squares += chunkSquares;
            s.samples += samples;
        }
        if (s.intensity && samples > 0) {
            final double db = dbfs(chunkSquares, samples);
            e.worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // -60 dBFS and below is 0; full scale is 36.
                        long intensity = Math.max(0, Math.round((db + 60) * 0.6));
                        s.send(new JSONObject().put("tokenId", s.token).put("sound_intensity", intensity));
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Closes the open evaluation. Its result follows on the engine's thread.
     */
    public static int aiengine_stop(long engine) {
        Engine e = get(engine);
        if (e == null) {
            return -1;
        }
        final Session s;
        synchronized (e) {
            s = e.session;
            e.session = null;
        }
        if (s == null) {
            return -1;
        }
        e.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    s.send(s.result());
                } catch (Exception ignored) {
                }
            }
        });
        return 0;
    }

    private static Engine get(long engine) {
        synchronized (sEngines) {
            return sEngines.get(engine);
        }
    }

    static double dbfs(double squares, long samples) {
        if (samples <= 0 || squares <= 0) {
            return -96;
        }
        return 20 * Math.log10(Math.sqrt(squares / samples) / 32768.0);
    }

    private static class Engine {
        final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "aiengine");
                t.setDaemon(true);
                return t;
            }
        });
        Session session;
    }

    private static class Session {
        aiengine_callback callback;
        String token;
        JSONObject request;
        int bytesPerSecond = 32000;
        boolean intensity;
        long bytes;
        long samples;
        double squares;

        void send(JSONObject message) {
            byte[] data = message.toString().getBytes();
            callback.run(token.getBytes(), AIENGINE_MESSAGE_TYPE_JSON, data, data.length);
        }

        JSONObject result() throws Exception {
            long durationMs = bytes * 1000 / Math.max(1, bytesPerSecond);
            Object refText = request == null ? "" : request.opt("refText");
            JSONObject message = new JSONObject().put("tokenId", token);
            if (durationMs > MAX_DURATION_MS) {
                return message.put("errId", ERROR_DURATION_OVER_LIMIT)
                        .put("error", "audio longer than " + MAX_DURATION_MS / 1000 + " s");
            }
            message.put("refText", refText == null ? "" : refText);
            message.put("params", new JSONObject().put("request", request == null ? new JSONObject() : request));
            message.put("result", new JSONObject().put("overall", score(durationMs, refText))
                    .put("wavetime", durationMs));
            return message.put("eof", 1);
        }

        /**
         * Length: about 450 ms a word (600 ms at least) earns the full share; shorter earns in
         * proportion, and more than three times that loses in proportion. Loudness: -55 dBFS and
         * below earns nothing, -20 dBFS and above the full share.
         */
        int score(long durationMs, Object refText) {
            double expected = Math.max(600, 450 * words(refText));
            double length = Math.min(1, durationMs / expected);
            if (durationMs > 3 * expected) {
                length = 3 * expected / durationMs;
            }
            double loudness = (dbfs(squares, samples) + 55) / 35;
            loudness = Math.max(0, Math.min(1, loudness));
            return (int) Math.round(100 * length * loudness);
        }

        static int words(Object refText) {
            if (refText instanceof JSONObject) {
                JSONArray list = ((JSONObject) refText).optJSONArray("wordlist");
                return list == null ? 1 : Math.max(1, list.length());
            }
            String text = refText == null ? "" : refText.toString().trim();
            return text.isEmpty() ? 1 : text.split("\\s+").length;
        }
    }
}
