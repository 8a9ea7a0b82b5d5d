/*
 * Tests call startServer once and then sign in through the same API calls and UserInfoManager
 * updates the app uses, waiting on each RxJava result synchronously. Server state and the phone
 * counter are static, so they last across test classes in one JVM. reading() builds a fake
 * microphone source that Device also installs for every AudioRecord.
 */
package com.alvetro.niuwa;

import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.CountDownLatch;

/**
 * Shared by tests: the server stand-in (started once, from a {@code @BeforeClass}: call
 * {@link #startServer()}), and a signed-in guest with a baby, made the way the onboarding screens
 * make one (putGuestUser, then addBaby, kept by UserInfoManager), optionally with a mobile number
 * bound by SMS code as the registration screens bind one.
 */
public final class AppTestSupport {

    /**
     * Kept for the whole JVM; sPhones numbers the phones handed out so that no two sign-ups share
     * one.
     */
    private static StubServer sServer;
    private static int sPhones;

    private AppTestSupport() {
    }

    /**
     * Starts the server stand-in once, on the port of the niuwa.server setting when the build gives
     * one (pom.xml sets it for every test, so that the app's hosts never name another address), else
     * on a free port that the setting then names.
     */
    public static synchronized StubServer startServer() throws Exception {
        if (sServer == null) {
            String url = System.getProperty("niuwa.server");
            sServer = StubServer.start(url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            // Written back so that later reads of the setting name the address actually listened
            // on.
            System.setProperty("niuwa.server", sServer.url());
        }
        return sServer;
    }

    /**
     * Signs out whoever is signed in. The app's singletons outlive a test class in the same
     * Robolectric sandbox, so a test that signs in signs out when it ends, and one that needs
     * nobody signed in calls this first.
     */
    public static void signOut() {
        if (UserInfoManager.getInstance().isLoggedIn()) {
            UserInfoManager.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }

    /** Signs out anyone left signed in, then signs in a new guest with one chosen baby born at {@code birthday}. */
    public static UserInfoTemplate.BabyInfoData signInGuestWithBaby(String nick, long birthday) {
        signOut();
        // toBlocking().first() waits here for the server's reply, so the user is stored before the
        // baby is added.
        UserInfoTemplate user = ApiClient.getInstance().apiService().putGuestUser().toBlocking().first();
        UserInfoManager.getInstance().updateUserInfo(user);
        String json = JsonHelper.toJson(new NewBabyInfoTemplate.PutBabyInfoTemplate(nick, birthday, null, null));
        UserInfoTemplate.BabyInfoDataTmp baby = ApiClient.getInstance().apiService()
                .addBaby(JsonRequestBodies.toJsonBody(json)).toBlocking().first();
        // Copies the reply's fields into the form UserInfoManager keeps.
        UserInfoTemplate.BabyInfoData data = new UserInfoTemplate.BabyInfoData(baby.data._id, baby.data.nick,
                baby.data.bd, baby.data.prt, baby.data.ava, baby.data.gender);
        UserInfoManager.getInstance().addOrUpdateBaby(data, true);
        return data;
    }

    /**
     * Like {@link #signInGuestWithBaby}, then binds a new mobile number with the SMS code the server
     * issues, so that the main screen takes the user as registered.
     */
    public static UserInfoTemplate.BabyInfoData signInWithMobileAndBaby(String nick, long birthday) {
        UserInfoTemplate.BabyInfoData baby = signInGuestWithBaby(nick, birthday);
        // Zero-padded to eight digits after "138": the first call gives 13800000001 and the second
        // 13800000002.
        String phone = String.format("138%08d", ++sPhones);
        ApiClient.getInstance().apiService().requestSms(phone).toBlocking().first();
        UserInfoTemplate user = ApiClient.getInstance().apiService()
                .sendSmsCode(new VerifyCodeEntity(phone, sServer.smsCode(phone), null)).toBlocking().first();
        UserInfoManager.getInstance().updateUserInfo(user);
        return baby;
    }

    /**
     * A child reading into the microphone: a steady 440 Hz tone of the given loudness, 16 kHz mono
     * 16-bit delivered in real time (16 samples a millisecond) in each read form AudioRecord has, so
     * that no recording runs ahead of the clock; {@code heard}, if given, counts down at the first read.
     */
    public static ShadowAudioRecord.AudioRecordSource reading(final int amplitude, final CountDownLatch heard) {
        return new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across all reads, so the sine wave continues from one buffer to the
            // next without a jump.
            private long sample;

            /** Waits for {@code samples} to be spoken, then gives the next one each call; false if interrupted. */
            private boolean pace(int samples) {
                if (heard != null) {
                    // Counted down on every read; once the latch is at zero this has no effect, so
                    // only the first read releases a waiting test.
                    heard.countDown();
                }
                try {
                    // Sleeps one millisecond per 16 samples, since 16000 samples are one second:
                    // 640 samples wait 40 ms, and any read waits at least 1 ms.
                    Thread.sleep(Math.max(1, samples / 16));
                    return true;
                } catch (InterruptedException e) {
                    return false;
                }
            }

            private short next() {
                // The sine lies in -1 to 1, so amplitude must stay within 32767 for the cast to
                // short to keep the wave's shape.
                return (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample++ / 16000.0));
            }

            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // size is in bytes here, and two bytes make one 16-bit sample.
                if (!pace(size / 2)) {
                    return 0;
                }
                // Low byte first (little-endian), as 16-bit PCM is laid out; the bound stops
                // before a trailing odd byte.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short s = next();
                    buf[i] = (byte) s;
                    buf[i + 1] = (byte) (s >> 8);
                }
                return size;
            }

            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                if (!pace(size)) {
                    return 0;
                }
                for (int i = offset; i < offset + size; i++) {
                    buf[i] = next();
                }
                return size;
            }

            @Override
            public int readInFloatArray(float[] buf, int offset, int size, boolean blocking) {
                if (!pace(size)) {
                    return 0;
                }
                for (int i = offset; i < offset + size; i++) {
                    // Dividing by 32768 puts samples in -1 to just under 1, the range float PCM
                    // uses.
                    buf[i] = next() / 32768f;
                }
                return size;
            }

            @Override
            public int readInDirectBuffer(java.nio.ByteBuffer buf, int size, boolean blocking) {
                if (!pace(size / 2)) {
                    return 0;
                }
                // Absolute puts from index 0 leave the buffer's position unchanged.
                buf.order(java.nio.ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i + 1 < size; i += 2) {
                    buf.putShort(i, next());
                }
                return size;
            }
        };
    }
}
