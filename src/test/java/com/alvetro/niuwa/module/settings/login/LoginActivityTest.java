/*
 * Checks that LoginActivity, started for the TYPE_SINA login, posts a SourceEvent with type 4145
 * on RxBus and finishes, with only create() run. The subscription is made before the activity is
 * built and dropped right after, so the list holds only events posted during creation.
 */
package com.alvetro.niuwa.module.settings.login;

import android.content.Intent;

import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void weiboSignInThatIsCancelledReportsCancelAndCloses() {
        final List<Integer> events = new ArrayList<>();
        // Records just the eventType of each SourceEvent; the events' other fields are not
        // checked.
        Subscription subscription = RxBus.getInstance().toObservable(SourceEvent.class).subscribe(new Action1<SourceEvent>() {
            @Override
            public void call(SourceEvent sourceEvent) {
                events.add(sourceEvent.eventType);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra(LoginActivity.KEY_LOGIN_TYPE, LoginActivity.LOGIN_TYPE.TYPE_SINA);
        intent.putExtra(LoginActivity.KEY_SOURCE, "login");
        // Only create() is called, so the assertions rely on the event being posted and finish()
        // being called during onCreate.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).create().get();
        subscription.unsubscribe();

        // contains rather than an exact list, so other events posted during creation do not fail
        // the test.
        assertTrue(events.contains(4145));
        assertTrue(activity.isFinishing());
    }
}
