/*
 * Calls the app's NetworkApi through Retrofit and OkHttp against a local StubServer that is
 * started fresh for each test, and checks both the normal path and refusals. Signing in fills
 * credentials, and from then on an interceptor adds a Basic authorization header to every request.
 * Each call is made synchronous with toBlocking().first(), so a failed call throws Retrofit's
 * HttpException on the test thread.
 */
package com.alvetro.stubserver;

import com.alvetro.niuwa.logic.network.NetworkApi;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the app's requests (NetworkApi, its entities and templates) against the server stand-in
 * over HTTP, signed in the way ApiClient signs requests.
 */
public class StubServerTest {

    private static final String PHONE = "13800138000";

    private StubServer server;
    private NetworkApi api;
    /**
     * Null until sign-in. The interceptor reads it on each request, so setting it mid-test signs
     * every later call.
     */
    private volatile String credentials;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            if (credentials != null) {
                // The header is Basic followed by the Base64 of id:token in UTF-8. For u1:forged,
                // that is Basic dTE6Zm9yZ2Vk.
                request.header("authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            return chain.proceed(request.build());
        }).build();
        // Retrofit refuses a base URL without a trailing slash, hence the added one.
        api = new Retrofit.Builder().baseUrl(server.url() + "/").client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(NetworkApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpSignInThenPlayAndFavouriteAnAudio() throws Exception {
        api.requestSms(PHONE).toBlocking().first();
        // server.smsCode reads back the code that requestSms issued, so sign-up needs no real text
        // message.
        UserInfoTemplate signedUp = api.sendSmsCode(new VerifyCodeEntity(PHONE, server.smsCode(PHONE), "secret1")).toBlocking().first();
        assertTrue(signedUp.data.isNew);

        // Signing in with the same password must give the same user id, now no longer marked new.
        UserInfoTemplate user = api.fetchUserTokens(PHONE, "secret1", "mobile").toBlocking().first();
        assertEquals(signedUp.data._id, user.data._id);
        assertFalse(user.data.isNew);
        credentials = user.data._id + ":" + user.data.tok;

        UserInfoTemplate.BabyInfoDataTmp baby = api.addBaby(JsonRequestBodies.toJsonBody(new Gson().toJson(
                new NewBabyInfoTemplate.PutBabyInfoTemplate("Lily", 1500000000000L, null, "f")))).toBlocking().first();
        assertEquals(user.data._id, baby.data.prt);
        String bid = baby.data._id;

        AudioDataSetsTemplate songs = api.getAudios(bid, "1").toBlocking().first();
        SingleAudioData song = songs.data.get(0);
        // The audio link is fetched with a plain client that sends no authorization, and the body
        // must start with a RIFF container header.
        try (Response audio = new OkHttpClient().newCall(new Request.Builder().url(song.res.get(0).link).build()).execute()) {
            assertTrue(audio.body().string().startsWith("RIFF"));
        }

        api.favAudio(body(new FavDataEntity(song._id, bid))).toBlocking().first();
        assertEquals(song._id, api.getFavoriteAudios(bid, "1000").toBlocking().first().data.get(0)._id);
        api.deleteFavorite(body(new FavDataEntity(song._id, bid))).toBlocking().first();
        assertTrue(api.getFavoriteAudios(bid, "1000").toBlocking().first().data.isEmpty());
    }

    @Test
    public void aWrongCodeOrPasswordOrTokenIsRefused() {
        api.requestSms(PHONE).toBlocking().first();
        // Prefixing x gives a code that can never match the issued one, which must return 400. The
        // correct code right after still signs up.
        assertStatus(400, () -> api.sendSmsCode(new VerifyCodeEntity(PHONE, "x" + server.smsCode(PHONE), "secret1")).toBlocking().first());
        api.sendSmsCode(new VerifyCodeEntity(PHONE, server.smsCode(PHONE), "secret1")).toBlocking().first();
        assertStatus(401, () -> api.fetchUserTokens(PHONE, "secret2", "mobile").toBlocking().first());

        // A user id paired with a made-up token must be refused with 401, even for a read.
        credentials = "u1:forged";
        assertStatus(401, () -> api.getFavoriteAudios("b1", "1000").toBlocking().first());
    }

    private static okhttp3.RequestBody body(Object entity) {
        return JsonRequestBodies.toJsonBody(new Gson().toJson(entity));
    }

    /**
     * fail throws an AssertionError, which the HttpException catch does not take, so a request
     * that succeeds fails the test. Any other exception also passes through.
     */
    private static void assertStatus(int status, Runnable request) {
        try {
            request.run();
            fail("expected HTTP " + status);
        } catch (HttpException e) {
            assertEquals(status, e.code());
        }
    }
}
