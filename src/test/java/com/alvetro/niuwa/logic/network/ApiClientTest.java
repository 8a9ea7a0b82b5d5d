/*
 * Exercises ApiClient's service against two servers. The shared test server checks sign-in and
 * nonces and signs its answers. A local HttpServer, built per test, answers with the status and
 * body each test sets and records the last request's headers and raw query. The tests cover a
 * signed round trip, and the common headers and appended nonce on a logged-out request. They also
 * cover error handling: a failed request reaches the subscriber as a RetrofitException carrying
 * its URL and is posted on RxBus, its message is shown once, and an unsigned lessons answer is
 * refused.
 */
package com.alvetro.niuwa.logic.network;

import android.app.Application;
import android.content.Intent;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.LessonsTemplate;
import com.alvetro.niuwa.logic.network.json.QiNiuTokenTemplate;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile Headers lastHeaders;
    private volatile String lastQuery;
    /**
     * The status and body the local handler answers with; each test sets them before its request.
     */
    private volatile int status = 200;
    private volatile String answer;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the request first, then answers with the status and body the test has set.
        server.createContext("/", exchange -> {
            lastHeaders = exchange.getRequestHeaders();
            lastQuery = exchange.getRequestURI().getRawQuery();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppTestSupport.signOut();
    }

    @Test
    public void theServerTakesASignedInUsersRequestsAndItsSignedAnswerIsParsed() {
        AppTestSupport.signInGuestWithBaby("Amy", 1420070400000L);
        // The request names the chosen baby, which the server answers only for a signed-in user.
        String bid = UserInfoManager.getInstance().getChosenBabyId();

        // The server answers only a signed-in user's baby, refuses a nonce it has seen, and signs
        // this answer: the client checks the signature before the template is filled.
        for (int i = 0; i < 2; i++) {
            // The second pass succeeds only if the client generated a new nonce for it.
            LessonsTemplate lessons = ApiClient.getInstance().apiService().fetchLessons("l1", bid).toBlocking().first();
            assertEquals("l1", lessons.data._id);
        }
    }

    @Test
    public void aRequestCarriesTheCommonHeadersAndANonceAndIsParsedIntoItsTemplate() {
        AppTestSupport.signOut();
        // A token answer from the local server carries no signature and is still parsed, unlike
        // the lessons answer at the end of the error test.
        answer = "{\"code\":0,\"data\":{\"tok\":\"upload-token\"}}";

        // A full URL is passed, so the request goes to the local server, as the recorded headers
        // show.
        QiNiuTokenTemplate token = ApiClient.getInstance().apiService()
                .fetchQiniuToken(base + "/api/users/qiniutokens?key=prod/post/a.jpg").toBlocking().first();

        assertEquals("upload-token", token.data.tok);
        assertEquals("application/json", lastHeaders.getFirst("content-type"));
        assertEquals("1", lastHeaders.getFirst("version"));
        assertTrue(lastHeaders.getFirst("User-Agent").contains("NiuWa"));
        // Logged out: no credentials are sent.
        assertNull(lastHeaders.getFirst("authorization"));
        // The existing query stays first and the client appends a nonce of 36 hex digits and
        // hyphens; passing lastQuery as the message shows the actual query if the match fails.
        assertTrue(lastQuery, lastQuery.matches("key=prod/post/a\\.jpg&nonce=[0-9a-f-]{36}"));
    }

    @Test
    public void aServerErrorReachesTheSubscriberWithItsUrlAndIsShownOnce() {
        // A 400 with an error body: the client must raise an error, post an event and show the
        // message.
        status = 400;
        answer = "{\"code\":143,\"msg\":\"请先登录 (ApiClientTest)\"}";
        final List<Integer> events = new ArrayList<>();
        // Collects the type of every SourceEvent posted while the two failing requests run.
        Subscription bus = RxBus.getInstance().toObservable(SourceEvent.class)
                .subscribe(new Action1<SourceEvent>() {
                    @Override
                    public void call(SourceEvent event) {
                        events.add(event.eventType);
                    }
                });
        Application app = RuntimeEnvironment.getApplication();
        // Two identical failures, so both the per-request event and the once-only display can be
        // checked.
        for (int i = 0; i < 2; i++) {
            try {
                ApiClient.getInstance().apiService().fetchQiniuToken(base + "/api/users/qiniutokens").toBlocking().first();
                // fail throws an AssertionError, which the RetrofitException catch does not take,
                // so a request that wrongly succeeds ends the test.
                fail("the error must reach the subscriber");
            } catch (RetrofitException e) {
                // The URL carries the appended nonce, so only its prefix is compared.
                assertTrue(e.getUrl().startsWith(base + "/api/users/qiniutokens"));
            }
        }
        bus.unsubscribe();

        // One event per failure, even though the message is shown only once.
        assertEquals(2, events.size());
        assertEquals(Integer.valueOf(4115), events.get(0));
        // The same message within five seconds is shown only once.
        Intent shown = shadowOf(app).getNextStartedService();
        // The message is shown by starting a service that has the text under the extra "content".
        assertEquals("请先登录 (ApiClientTest)", shown.getStringExtra("content"));
        // The second, identical message started no service.
        assertNull(shadowOf(app).getNextStartedService());

        // A lessons answer without the server's signature is refused.
        status = 200;
        answer = "{\"code\":0,\"data\":{\"_id\":\"l1\"}}";
        try {
            // The token method is pointed at a lessons path, so the client applies the lessons
            // signature check to this answer based on the path.
            ApiClient.getInstance().apiService().fetchQiniuToken(base + "/api/lessons").toBlocking().first();
            fail("an unsigned answer must be refused");
        } catch (RetrofitException e) {
            // The refusal is shown through the same service, with its own message.
            assertEquals("验证失败", shadowOf(app).getNextStartedService().getStringExtra("content"));
        }
    }
}
