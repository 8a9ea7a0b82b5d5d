/*
 * Checks that the skin whose start-to-end window contains the current time is downloaded as a zip,
 * unpacked, and returned with a folder holding its watch icon. It also checks that clearing the
 * skins leaves none current. A JDK HttpServer on a loopback port picked by the system serves the
 * same zip for every path.
 */
package com.alvetro.niuwa.logic.skin;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    /**
     * Builds a skin record whose window is given in epoch milliseconds. watchIcon names the entry
     * the unpacked folder is expected to contain.
     */
    private static HomeTemplate.DataBean.Skin skin(String id, String url, long start, long end) {
        HomeTemplate.DataBean.Skin skin = new HomeTemplate.DataBean.Skin();
        skin._id = id;
        skin.url = url;
        skin.startts = start;
        skin.endts = end;
        skin.watchIcon = "watch.png";
        return skin;
    }

    @Test
    public void theSkinWhoseTimeWindowHoldsNowIsUnpackedAndShown() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The archive holds a single entry named like the skin's watchIcon, so the file check
        // below finds it after unpacking.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("watch.png"));
            out.write(new byte[]{1, 2, 3});
        }
        final byte[] body = zip.toByteArray();
        // Port 0 asks the system for any free port. The real port is read back from getAddress
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/skin.zip";
        // Both windows are placed around this one reading of the clock, so the choice below does
        // not depend on how long setup took.
        long now = System.currentTimeMillis();
        try {
            SkinManager manager = new SkinManager();
            // With now = T, "old" runs from T − 20 s to T − 10 s and has already ended. "current"
            // runs from T − 10 s to T + 60 s and contains T, so only it qualifies.
            manager.saveSkins(Arrays.asList(skin("old", url, now - 20000, now - 10000),
                    skin("current", url, now - 10000, now + 60000)));

            // A new SkinManager is used, so the chosen skin and its path come from what saveSkins
            // stored rather than from the first instance.
            HomeTemplate.DataBean.Skin current = new SkinManager().getCurrentSkin();
            assertEquals("current", current._id);
            assertTrue(new File(current.path, current.watchIcon).isFile());

            manager.clearSkins();
            assertNull(manager.getCurrentSkin());
        } finally {
            server.stop(0);
        }
    }
}
