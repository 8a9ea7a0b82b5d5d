/*
 * Starts the writing screen as the course screen does, with a resource id, a course id and a
 * serialized sub course, and follows it in two phases. First it polls until the WebView has loaded
 * the page named after the resource. It then calls the page-to-app entry point that the script
 * uses when writing is done, and polls the RxBus until a UnitEvent arrives. The subscription is
 * made before the activity starts and is dropped before the assertions.
 */
package com.alvetro.niuwa.module.write;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.UnitEvent;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.write.jsscope.OriginalJsScope;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing: the page of the write resource is loaded, and the task the page finishes is reported
 * as the sub course's progress.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    @Test
    public void theFinishedPageReportsTheSubCourseAndCloses() throws Exception {
        AppTestSupport.signInGuestWithBaby("Leo", 1420070400000L);
        final List<String> done = new ArrayList<>();
        // Subscribes before the activity exists, so an event published at any point afterwards is
        // recorded, as its unitType turned into a string.
        Subscription subscription = RxBus.getInstance().toObservable(UnitEvent.class).subscribe(new Action1<UnitEvent>() {
            @Override
            public void call(UnitEvent event) {
                done.add(String.valueOf(event.unitType));
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class);
        // As the course screen starts it.
        Bundle bundle = new Bundle();
        // The rid "w1" is the resource whose page the screen must load; the test later expects the
        // URL to end in /write/w1.html.
        bundle.putString("rid", "w1");
        bundle.putString("COURSE_ID", "l4");
        // The sub extra is a SubData parsed by JsonHelper, put into the bundle as a Serializable.
        bundle.putSerializable("sub", JsonHelper.fromJson("{\"_id\":\"l4s2\",\"typ\":\"write\"}", UnitDataTemplate.SubData.class));
        intent.putExtras(bundle);
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        // The page's WebView is taken as the first child of the container view.
        WebView page = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Polls for at most 250 rounds of 20 ms, about 5 s, running the main looper each round,
        // because the page is not loaded by the time setup() returns.
        for (int i = 0; i < 250 && shadowOf(page).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The loaded URL is also the assertion message, so a failure shows what was actually
        // loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/write/w1.html"));

        // What the page's script does when the child has written the characters.
        OriginalJsScope.finishWritingTask(page, "{\"characters\":\"red\",\"screenshots\":[\"http://127.0.0.1/shot.png\"]}");
        // Same 5 s poll, this time until the subscriber has recorded an event.
        for (int i = 0; i < 250 && done.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Unsubscribes before asserting, so the subscription does not stay on the bus if an
        // assertion fails.
        subscription.unsubscribe();

        // "none" stands in for an empty list, so a missing event fails with a readable message
        // instead of an index error.
        assertEquals("4114", done.isEmpty() ? "none" : done.get(0));
        assertTrue(activity.isFinishing());
    }
}
