package com.alvetro.niuwa.module.babyintiation;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BabyInitiationMainFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void lessonsHomeShowsTheBabyAndItsLevelsFromTheServer() throws Exception {
        AppTestSupport.signInGuestWithBaby("Lily", System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BabyInitiationMainFragment home = new BabyInitiationMainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();

        TextView level = (TextView) home.getView().findViewById(R.id.ph_level);
        for (int i = 0; i < 50 && level.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Lily的", ((TextView) home.getView().findViewById(R.id.baby_name)).getText().toString());
        assertEquals("Level 1", level.getText().toString());
    }
}
