/*
 * Records from a simulated microphone and checks the MP3 file the recorder produces. hearATone
 * installs an AudioRecord source that plays a 440 Hz sine at real-time pace. recorder() wires up a
 * configuration and a listener that logs start, stop and error. Each test records about a second,
 * stops, and waits for exactly start then stop. The MP3 must then exist and begin with an MPEG
 * frame sync, including when release() follows stop() at once.
 */
package com.alvetro.niuwa.recorder.audio;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @After
    public void clearMicrophone() {
        // Removes the tone source after each test, so it does not feed recordings in later tests.
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears a 440 Hz tone in real time. */
    private static void hearATone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter lives across reads, so the sine stays in phase from one read to
            // the next.
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Each read returns at most 4410 shorts, which is 0.1 s at 44100 samples per
                // second.
                sizeInShorts = Math.min(sizeInShorts, 4410);
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    // sin(2π · 440 · n / 44100) scaled to ±8000 gives a 440 Hz tone well within
                    // the short range.
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
                }
                try {
                    // Sleeps for as long as the returned samples last, e.g. 4410 · 1000 / 44100 =
                    // 100 ms, so recording for a second yields about a second of audio.
                    Thread.sleep(sizeInShorts * 1000L / 44100);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so a recorder thread that is interrupted while
                    // reading can still see it.
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
    }

    private static AudioRecorder recorder(AudioRecordConfig config, final List<String> events) {
        AudioRecorder recorder = new AudioRecorder();
        recorder.setConfig(config);
        recorder.setRecordListener(new RecordListener() {
            @Override
            public void onRecordStart() {
                events.add("start");
            }

            @Override
            public void onRecordStop() {
                events.add("stop");
            }

            @Override
            public void onRecordError() {
                events.add("error");
            }
        });
        return recorder;
    }

    private static void waitForStop(List<String> events) throws InterruptedException {
        // Polls for at most 500 rounds of 10 ms, about 5 s, until two events are logged, running
        // the main looper in between so callbacks posted there are delivered.
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly start then stop; an error at any point, or a missing stop, fails here.
        assertEquals("[start, stop]", events.toString());
    }

    private static void assertIsMp3(AudioRecordConfig config) throws Exception {
        byte[] mp3 = Files.readAllBytes(config.getMp3File().toPath());
        assertTrue(mp3.length > 1000);
        // An MPEG audio frame starts with eleven set sync bits: all of the first byte and the top
        // three bits of the second.
        assertEquals(0xff, mp3[0] & 0xff);
        assertEquals(0xe0, mp3[1] & 0xe0);
    }

    @Test
    public void recordsTheMicrophoneAndConvertsTheRecordingToMp3() throws Exception {
        hearATone();
        final List<String> events = new ArrayList<>();
        DefaultAudioRecordConfig config = new DefaultAudioRecordConfig("take-1");
        AudioRecorder recorder = recorder(config, events);

        recorder.start();
        // Records for about one second of real time while the source paces the samples.
        Thread.sleep(1000);
        recorder.stop();
        waitForStop(events);

        // The raw recording must be larger than 44100 bytes, which the roughly 44100 samples heard
        // in that second exceed.
        assertTrue(config.getRawFile().length() > 44100);
        assertIsMp3(config);
    }

    @Test
    public void aRecorderReleasedRightAfterStoppingStillConvertsTheRecording() throws Exception {
        hearATone();
        final List<String> events = new ArrayList<>();
        DefaultAudioRecordConfig config = new DefaultAudioRecordConfig("take-2");
        AudioRecorder recorder = recorder(config, events);

        recorder.start();
        Thread.sleep(1000);
        recorder.stop();
        // release() follows stop() at once. The MP3 must still be written and the stop still
        // reported.
        recorder.release();
        waitForStop(events);

        assertIsMp3(config);
    }
}
