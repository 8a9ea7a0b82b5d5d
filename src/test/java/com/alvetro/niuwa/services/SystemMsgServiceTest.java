/*
 * Drives SystemMsgService under Robolectric and checks the views it adds to the window manager.
 * The first test goes through the static show entry point, checks the tip's text, and checks that
 * the tip leaves after about two seconds. The second sends two start intents to one service
 * instance and checks that the tip is reused. Looper time only moves in the idleFor calls, so
 * every timing check rests on them.
 */
package com.alvetro.niuwa.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemMsgServiceTest {

    @Test
    public void showsTheMessageInAFloatingTipThatGoesAwayAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        // show is static and takes its context from AppContext, so the application is set there
        // first.
        AppContext.setContext(app);
        SystemMsgService.show("网络不给力");
        // Robolectric records startService without running the service, so the recorded intent is
        // replayed into a built service by hand, with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SystemMsgService.class, started).create().startCommand(0, 1);

        // The shadow window manager lists every view added through WindowManager, and the tip is
        // found by its pop_view_text TextView.
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWindowManager = Shadow.extract(windowManager);
        List<View> views = shadowWindowManager.getViews();
        assertEquals(1, views.size());
        assertEquals("网络不给力", ((TextView) views.get(0).findViewById(R.id.pop_view_text)).getText().toString());

        // 2100 ms of looper time is just past the two-second display, which lets the queued
        // removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(shadowWindowManager.getViews().isEmpty());
    }

    @Test
    public void aMessageSentWhileTheTipIsUpReplacesItsTextInTheSameTip() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SystemMsgService> service = Robolectric.buildService(SystemMsgService.class,
                new Intent(app, SystemMsgService.class).putExtra("content", "first")).create().startCommand(0, 1);
        service.withIntent(new Intent(app, SystemMsgService.class).putExtra("content", "second")).startCommand(0, 2);
        // 600 ms is well inside that two-second display, so the tip must still be up when it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        ShadowWindowManagerImpl shadowWindowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = shadowWindowManager.getViews();
        assertEquals(1, views.size());
        assertEquals("second", ((TextView) views.get(0).findViewById(R.id.pop_view_text)).getText().toString());
    }
}
