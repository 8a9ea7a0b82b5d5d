/*
 * Runs Volley's BasicNetwork over OkHttpStack against a JDK HttpServer on a loopback port, so real
 * HTTP passes through the stack. The handler answers every path with the same three bytes and a
 * PNG content type. Only /art.png gets status 200; every other path gets 404. The test checks that
 * a 200 reaches NetworkResponse with its body and headers intact, and that a 404 surfaces as
 * Volley's ServerError carrying the status.
 */
package com.alvetro.niuwa.module.story.helpers;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.toolbox.BasicNetwork;
import com.alvetro.niuwa.module.story.api.AssetRequest;
import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OkHttpStackTest {

    private HttpServer mServer;
    private String mBase;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; mBase is built from the chosen port only after
        // start.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = {5, 6, 7};
                boolean found = exchange.getRequestURI().getPath().equals("/art.png");
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                // Both statuses send the same body and length; only the code differs.
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, so each test's port is released before the next
        // one starts.
        mServer.stop(0);
    }

    @Test
    public void fetchesAnAssetThroughOkHttp() throws Exception {
        BasicNetwork network = new BasicNetwork(new OkHttpStack(new OkHttpClient()));

        NetworkResponse response = network.performRequest(
                new AssetRequest(Asset.make(mBase + "/art.png"), null, null));

        assertEquals(200, response.statusCode);
        assertArrayEquals(new byte[]{5, 6, 7}, response.data);
        assertEquals("image/png", response.headers.get("Content-Type"));

        // For a 404 BasicNetwork throws rather than returning; the ServerError it throws still
        // holds the response, so the status can be checked.
        try {
            network.performRequest(new AssetRequest(Asset.make(mBase + "/missing.png"), null, null));
            fail("a 404 must fail the request");
        } catch (ServerError expected) {
            assertEquals(404, expected.networkResponse.statusCode);
        }
    }
}
