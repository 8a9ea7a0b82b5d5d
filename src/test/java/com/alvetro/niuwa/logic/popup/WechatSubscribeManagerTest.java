/*
 * Checks that when WeChat is not installed on the Robolectric device, a subscribe request through
 * the shared manager shows a prompt to install it. The prompt arrives as a started service, so the
 * shadow application records it and its "content" extra holds the text.
 */
package com.alvetro.niuwa.logic.popup;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WechatSubscribeManagerTest {

    @Test
    public void subscribingWithoutWechatTellsTheUserToInstallIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The manager drops a tap that follows the last one within a second, on this clock.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        WechatSubscribeManager manager = WechatSubscribeManager.getInstance();
        // The listener carries a template id and a scene value. The manager raises the install
        // prompt before any subscribe request is built.
        manager.setListener(new WechatFollowAction("tpl-1", "1001"));

        manager.subscribe(true);

        // getNextStartedService takes the earliest service start not yet read. It returns null if
        // the manager started none.
        Intent shown = shadowOf(app).getNextStartedService();
        assertEquals("您还没安装微信，安装后才能领取！", shown.getStringExtra("content"));
    }
}
