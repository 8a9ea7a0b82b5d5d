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
        AppContext.setContext(app);
        SystemMsgService.show("网络不给力");
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SystemMsgService.class, started).create().startCommand(0, 1);

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWindowManager = Shadow.extract(windowManager);
        List<View> views = shadowWindowManager.getViews();
        assertEquals(1, views.size());
        assertEquals("网络不给力", ((TextView) views.get(0).findViewById(R.id.pop_view_text)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(shadowWindowManager.getViews().isEmpty());
    }
}
