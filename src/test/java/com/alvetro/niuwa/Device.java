/*
 * Tests create one Device and call orient before each activity is created, then step repeatedly
 * between looper runs. The constructor hooks into Robolectric's static callbacks. File descriptors
 * are named by their file, each media player's length is read through media(), and every created
 * player is recorded. step then delivers what a device would: the Wi-Fi broadcast to each new
 * receiver, a surface to each laid-out SurfaceView, a picture size to each prepared video player,
 * and a screen turn with its configuration change. mDone and mSized make each of these happen
 * once. The nested shadows take effect only through the test config.
 */
package com.alvetro.niuwa;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of the Launcher's start, what Android and a phone give every app: the network
 * is Wi-Fi, and each receiver of its connectivity broadcast gets it on the main looper after it
 * registers, as Android hands a new receiver the sticky broadcast; the media player knows each
 * file's length and a video's picture size, read from the file as a decoder reads them; a surface
 * view on screen has a valid surface; the microphone hears a child reading, in real time; the
 * screen turns to the orientation an activity asks for, from its manifest entry or its code.
 */
final class Device {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * A connected Wi-Fi network, reported as the active network and sent in every connectivity
     * broadcast.
     */
    private final NetworkInfo mWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, true);
    /** Length (ms), width and height of each source read, by its name. */
    private final Map<String, int[]> mMedia = new ConcurrentHashMap<>();
    /**
     * step iterates this while the create listener may add players, so a copy-on-write list is
     * used.
     */
    private final List<MediaPlayer> mPlayers = new CopyOnWriteArrayList<>();
    /**
     * Records the source each player was last sized for, so a new data source is sized again; weak
     * keys let released players drop out.
     */
    private final Map<MediaPlayer, DataSource> mSized = new WeakHashMap<>();
    /** The receivers handed the connectivity broadcast and the surface views told of their surface. */
    private final Set<Object> mDone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /** What the microphone hears: a child reading, in real time. */
    private static final ShadowAudioRecord.AudioRecordSource READING = AppTestSupport.reading(12000, null);

    Device() {
        // Set by reflection so that getTypeName answers "WIFI".
        ReflectionHelpers.setField(mWifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mWifi);
        // A source given as a file descriptor is named by the file it reads and where it starts in it.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                // On Linux the link at /proc/self/fd/N names the open file, giving a name such as
                // "/data/a.mp4@0" that bytes() splits back into a path and a starting offset.
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))) + "@" + offset;
            } catch (IOException e) {
                return fd + "@" + offset;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int[] media = media(ReflectionHelpers.getField(source, "dataSource"));
            // Only the length is given, with no preparation delay; the picture size is sent later
            // by step.
            return media == null ? null : new ShadowMediaPlayer.MediaInfo(media[0], 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
    }

    /** Before an activity is created: its manifest's orientation, and the screen turned to it. */
    void orient(Activity activity) throws Exception {
        // The orientation comes from the activity's manifest entry and is set before the screen is
        // turned to it.
        activity.setRequestedOrientation(mApp.getPackageManager()
                .getActivityInfo(new ComponentName(mApp, activity.getClass()), 0).screenOrientation);
        turn(activity.getRequestedOrientation());
    }

    /** What the device does meanwhile for the activity on screen, between the looper's runs. */
    void step(ActivityController<? extends Activity> screen) {
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mWifi)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
        for (final ShadowApplication.Wrapper receiver : shadowOf(mApp).getRegisteredReceivers()) {
            // add returns false for a receiver already handled, so each registration gets the
            // broadcast exactly once.
            if (receiver.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) && mDone.add(receiver)) {
                (receiver.scheduler != null ? receiver.scheduler : new Handler(Looper.getMainLooper())).post(() -> {
                    // Checked again when the post runs, because the receiver may have unregistered
                    // in the meantime.
                    if (shadowOf(mApp).getRegisteredReceivers().contains(receiver)) {
                        receiver.broadcastReceiver.onReceive(receiver.context, broadcast);
                    }
                });
            }
        }
        surfaces(screen.get().getWindow().getDecorView());
        // A decoder reports a video's picture size once it has prepared it.
        for (MediaPlayer player : mPlayers) {
            DataSource source = shadowOf(player).getDataSource();
            // Only looks in the cache, which the media info provider filled when the player
            // prepared; it never reads a file here.
            int[] media = source == null ? null : mMedia.get(ReflectionHelpers.<String>getField(source, "dataSource"));
            // Needs a width (a video, not audio), a prepared player, and a source other than the
            // one recorded; put returns the previous source, so the same source is never sized
            // twice.
            if (media != null && media[1] > 0 && shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED
                    && !source.equals(mSized.put(player, source))) {
                MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
                if (listener != null) {
                    listener.onVideoSizeChanged(player, media[1], media[2]);
                }
            }
        }
        Activity activity = screen.get();
        int requested = activity.getRequestedOrientation();
        // turn runs first and changes the qualifiers; a different instance after
        // configurationChange means the activity was recreated rather than handling the change
        // itself.
        if (turn(requested) && screen.configurationChange().get() != activity) {
            // Made anew (it does not handle the change itself): it keeps what was asked, and shows.
            if (screen.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                screen.get().setRequestedOrientation(requested);
            }
            screen.visible();
        }
    }

    /** Turns the screen to a fixed orientation asked for; whether it turned. */
    private boolean turn(int requested) {
        // Returns false for orientations that are not fixed, and when the screen already matches;
        // for example, a landscape request on a portrait screen sets "+land" and returns true.
        boolean land = ActivityInfo.isFixedOrientationLandscape(requested);
        if (!land && !ActivityInfo.isFixedOrientationPortrait(requested)
                || land == (mApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            return false;
        }
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        return true;
    }

    /** Tells a surface view's callbacks, once it is on screen and laid out, that its surface is there, as a device does. */
    private void surfaces(View view) {
        // Must be shown and have a non-zero size, and is handled once per view through mDone.
        if (view instanceof SurfaceView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && mDone.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            // Iterates over a copy, because a callback may add or remove callbacks while it is
            // told.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * A surface view whose holder has a valid surface (Robolectric's has none), for the Launcher's
     * config; with {@link VideoViewShadow}, a video view is one too and runs its own code.
     */
    @Implements(SurfaceView.class)
    public static class SurfaceViewShadow extends ShadowSurfaceView {
        private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
            // A real Surface backed by an ImageReader of two 16×16 RGBA buffers, so getSurface
            // never returns null.
            private final Surface mSurface = ImageReader.newInstance(16, 16, PixelFormat.RGBA_8888, 2).getSurface();

            @Override
            public Surface getSurface() {
                return mSurface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return mHolder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return mHolder;
        }
    }

    /**
     * Inherits the holder with a real surface, so a VideoView gets one as well.
     */
    @Implements(VideoView.class)
    public static class VideoViewShadow extends SurfaceViewShadow {
    }

    /**
     * The microphone, for the Launcher's config: its minimum buffer is a quarter second of whole
     * frames, as a device's is of whole frames (Robolectric's counts one channel whatever the
     * channels, which stereo can't open); like a device's, it hands over what its buffer holds,
     * at most 40 ms of sound a read, whatever the app asks for.
     */
    @Implements(AudioRecord.class)
    public static class MicrophoneShadow {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // Bytes per sample for each encoding; any other encoding gives 0, and so a minimum
            // buffer of 0.
            int bytes = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2
                    : audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 0;
            // 16 kHz mono 16-bit: 2 × 1 × 4000 = 8000 bytes; 44.1 kHz stereo: 2 × 2 × 11025 =
            // 44100 bytes.
            return bytes * channelCount * (sampleRate / 4);
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Always reports success, so starting a recording never fails.
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] buf, int offset, int size, boolean blocking) {
            // 1280 bytes is 640 16-bit samples, or 40 ms at 16 kHz; the short and float reads
            // below cap at the same 640 samples.
            return READING.readInByteArray(buf, offset, Math.min(size, 1280), blocking);
        }

        @Implementation
        protected int native_read_in_short_array(short[] buf, int offset, int size, boolean blocking) {
            return READING.readInShortArray(buf, offset, Math.min(size, 640), blocking);
        }

        @Implementation
        protected int native_read_in_float_array(float[] buf, int offset, int size, boolean blocking) {
            return READING.readInFloatArray(buf, offset, Math.min(size, 640), blocking);
        }

        @Implementation
        protected int native_read_in_direct_buffer(Object buf, int size, boolean blocking) {
            // The duplicate shares the app's content but has its own byte order and position, so
            // the app's buffer keeps both.
            return READING.readInDirectBuffer(((ByteBuffer) buf).duplicate(), Math.min(size, 1280), blocking);
        }
    }

    /** The length and picture size of a source, read once from its file; null when there is none to read. */
    private int[] media(String name) {
        // Any failure to open or parse, including an index past the end of a short file, is cached
        // as no entry and reported as null.
        return mMedia.computeIfAbsent(name, key -> {
            try {
                return read(bytes(key));
            } catch (IOException | RuntimeException e) {
                return null;
            }
        });
    }

    private byte[] bytes(String name) throws IOException {
        InputStream in;
        long skip = 0;
        // Web URLs are fetched, other schemes go to the content resolver, and anything else,
        // including file: URIs, is read as a path.
        if (name.startsWith("http:") || name.startsWith("https:")) {
            in = new URL(name).openStream();
        } else if (name.contains("://") && !name.startsWith("file:")) {
            in = mApp.getContentResolver().openInputStream(Uri.parse(name));
        } else {
            String path = name.startsWith("file:") ? Uri.parse(name).getPath() : name;
            int at = path.lastIndexOf('@');
            // A trailing "@offset" from the descriptor transform is split off only when the whole
            // name is not an existing file: "/sdcard/a.mp3@1024" reads a.mp3 from byte 1024.
            if (at > 0 && !new File(path).exists()) {
                skip = Long.parseLong(path.substring(at + 1));
                path = path.substring(0, at);
            }
            in = new FileInputStream(path);
        }
        try (InputStream stream = in) {
            stream.skip(skip);
            return stream.readAllBytes();
        }
    }

    /** Length (ms), width and height of a WAV, an MP4 or an MP3 (its first frame's bit rate); null for others. */
    private static int[] read(byte[] file) {
        ByteBuffer le = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer be = ByteBuffer.wrap(file);
        // Only the first 64 KiB is decoded to text, so tag searches below find boxes only within
        // that range.
        String text = new String(file, 0, Math.min(file.length, 65536), StandardCharsets.ISO_8859_1);
        if (text.startsWith("RIFF") && text.startsWith("WAVE", 8)) {
            int rate = 0;
            // Walks RIFF chunks from byte 12. Each chunk has an 8-byte header plus its size,
            // padded to an even length.
            for (int at = 12; at + 8 <= file.length; at += 8 + le.getInt(at + 4) + (le.getInt(at + 4) & 1)) {
                if (text.startsWith("fmt ", at)) {
                    // Offset 16 into the fmt chunk is the byte rate, so the data length divides by
                    // it: 64000 data bytes at 32000 bytes/s give 2000 ms.
                    rate = le.getInt(at + 16);
                } else if (text.startsWith("data", at) && rate > 0) {
                    return new int[]{(int) (le.getInt(at + 4) * 1000L / rate), 0, 0};
                }
            }
        }
        int mvhd = text.indexOf("mvhd");
        if (text.startsWith("ftyp", 4) && mvhd > 0) {
            // The version byte of mvhd sets the field widths: version 1 uses 8-byte times, so the
            // timescale sits at +24 and the duration at +28, instead of +16 and +20. A timescale
            // of 1000 with a duration of 5000 gives 5000 ms.
            boolean wide = file[mvhd + 4] == 1;
            long scale = be.getInt(mvhd + (wide ? 24 : 16));
            long length = wide ? be.getLong(mvhd + 28) : be.getInt(mvhd + 20) & 0xffffffffL;
            int[] media = {(int) (length * 1000 / scale), 0, 0};
            // The first track with a non-zero width is taken, since audio tracks have none. Width
            // and height are 16.16 fixed point at +80 (or +92 in version 1), and the shift keeps
            // the whole part: 0x05000000 gives 1280.
            for (int tkhd = text.indexOf("tkhd"); tkhd > 0 && media[1] == 0; tkhd = text.indexOf("tkhd", tkhd + 4)) {
                int size = tkhd + (file[tkhd + 4] == 1 ? 92 : 80);
                media[1] = be.getInt(size) >> 16;
                media[2] = be.getInt(size + 4) >> 16;
            }
            return media;
        }
        // The ID3 tag's size is four 7-bit bytes, plus its 10-byte header: size bytes 0, 0, 2, 1
        // give 257, so audio starts at 267.
        int start = !text.startsWith("ID3") ? 0
                : 10 + ((file[6] & 127) << 21 | (file[7] & 127) << 14 | (file[8] & 127) << 7 | file[9] & 127);
        // Requires the 11 frame-sync bits and Layer III in the layer bits. The version bits pick
        // the MPEG-1 table or the one for later versions, and the bitrate index picks kbps from
        // it.
        if (start + 4 <= file.length && (be.getInt(start) >>> 21) == 0x7ff && (be.getInt(start) >> 17 & 3) == 1) {
            int header = be.getInt(start);
            int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
            int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
            int kbps = ((header >> 19 & 3) == 3 ? mpeg1 : mpeg2)[header >> 12 & 15];
            // Bits divided by kbit/s gives milliseconds, assuming a constant rate: 160000 bytes at
            // 128 kbps give 10000 ms. An index of 0 gives null.
            return kbps == 0 ? null : new int[]{(int) ((file.length - start) * 8L / kbps), 0, 0};
        }
        return null;
    }
}
