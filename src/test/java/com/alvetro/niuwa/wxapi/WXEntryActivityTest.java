/*
 * Checks how WXEntryActivity handles WeChat sign-in answers by replaying them through the SDK's
 * channel and recording the SourceEvent types posted on RxBus. fromWeChat turns a SendAuth.Resp
 * into the activity intent that Robolectric captured, and record subscribes a list to the bus.
 * Each test creates the activity with that intent, waits while idling the main looper, then
 * compares the recorded types. AppTestSupport's server is started first for the requests made
 * after a granted code.
 */
package com.alvetro.niuwa.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    /** The intent the WeChat app answers with, sent through the SDK's own channel. */
    private static Intent fromWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // toBundle writes the response fields, and the token key is added beside them, as in an
        // answer that comes from the WeChat app.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // send targets this app's package; under Robolectric the launch is only recorded, so the
        // intent is taken back from the shadow application instead of anything starting.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Adds the type of each event posted on the bus to events, until unsubscribed. */
    private static Subscription record(final List<Integer> events) {
        // The returned Subscription must be unsubscribed at the end of a test, or later posts on
        // the bus would keep adding to this list.
        return RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new Action1<SourceEvent>() {
            @Override
            public void call(SourceEvent event) {
                events.add(event.eventType);
            }
        });
    }

    @Test
    public void aSignInAnswerIsHandedToTheServerAndACancelIsReported() throws Exception {
        final List<Integer> events = new ArrayList<>();
        Subscription subscription = record(events);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The cancel has to be handled inside create(), since the event is read right after it
        // with no looper idling.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(cancelled)).create();
        assertEquals(4145, (int) events.get(0));

        // Cleared so that the granted answer's events are compared on their own.
        events.clear();
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "code-1";
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(granted)).create().get();
        // Waits up to 500 rounds of about 10 ms for the activity to finish itself, idling the main
        // looper so the work that follows the server request can run.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        subscription.unsubscribe();

        // A granted answer must finish the activity and post exactly these two event types, in
        // this order.
        assertTrue(activity.isFinishing());
        assertEquals("[4160, 4098]", events.toString());
    }

    @Test
    public void aFailedSignInFromTheGuestUpgradeIsReportedAsAFailure() throws Exception {
        final List<Integer> events = new ArrayList<>();
        Subscription subscription = record(events);
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "code-2";
        // The state marks the answer as coming from the guest upgrade flow, which changes which
        // event follows the first one.
        granted.state = WxLoginStates.STATE_GUEST_UPGRADE_WECHAT_WITH_LOGIN;
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(granted)).create();
        // Stops waiting once two events have arrived, because this test does not check whether the
        // activity finishes.
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        subscription.unsubscribe();

        // The server refuses the code: 4152, not the 4151 that finishes the sign-up screen.
        assertEquals("[4160, 4152]", events.toString());
    }
}
