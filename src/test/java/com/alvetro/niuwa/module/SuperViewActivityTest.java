/*
 * Opens SuperViewActivity without extras and checks that it starts in its error state: the retry
 * button is visible, the error top bar is gone and loading is hidden. It then checks that clicking
 * retry hides the retry button and shows the loading view.
 */
package com.alvetro.niuwa.module;

import android.view.View;

import com.alvetro.niuwa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuperViewActivityTest {

    @Test
    public void showsTheErrorStateAndRetryingSwitchesToLoading() {
        SuperViewActivity activity = Robolectric.buildActivity(SuperViewActivity.class).setup().get();
        View retry = activity.findViewById(R.id.refresh_button);
        View loading = activity.findViewById(R.id.loading_view);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.error_page_top_bar).getVisibility());
        // isShown, unlike getVisibility, also needs every ancestor to be visible, so these checks
        // test what is actually on screen rather than the view's own flag.
        assertFalse(loading.isShown());

        retry.performClick();
        assertFalse(retry.isShown());
        assertTrue(loading.isShown());
    }
}
