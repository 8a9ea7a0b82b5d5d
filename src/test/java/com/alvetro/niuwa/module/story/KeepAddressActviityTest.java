/*
 * Tests KeepAddressActviity. A guest opens the page with QualityStoryFragment as its source, fills
 * in name, phone and detail, and sets the region through the picker dialog; the picker is found by
 * walking the view tree for its three NumberPicker wheels and its "确定" button. A complete address
 * is saved and read back through ApiClient, and a bad phone number is refused with a toast while
 * the page stays open. waitFor is shared from StoryActivityTest.
 */
package com.alvetro.niuwa.module.story;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvetro.niuwa.AppTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.AddressTemplete;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static com.alvetro.niuwa.module.story.StoryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The keep-address page: the region comes from the options picker, and a complete address is
 * saved to the account; an address the checks refuse is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAddressActviityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void signOut() {
        AppTestSupport.signOut();
    }

    private static KeepAddressActviity open() {
        // Signs a guest in first, because the address is saved to that account's user id, which
        // the first test reads back.
        AppTestSupport.signInGuestWithBaby("Mia", 1400000000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeepAddressActviity.class)
                .putExtra("SOURCE", QualityStoryFragment.NAME);
        return Robolectric.buildActivity(KeepAddressActviity.class, intent).setup().get();
    }

    /** Opens the region picker, turns its wheels to the given rows and confirms. */
    private static String pickRegion(KeepAddressActviity page, int province, int city, int district) throws Exception {
        List<NumberPicker> wheels = new ArrayList<>();
        // A one-element array, so the recursive collect can hand back the confirm button.
        TextView[] confirm = new TextView[1];
        page.findViewById(R.id.area_container).performClick();
        // collect only appends, so the wheels are cleared on every poll. The wait ends when
        // exactly three wheels are found and the first has more than one value (max > 0), which
        // means its rows are loaded.
        assertTrue(waitFor(() -> {
            wheels.clear();
            collect(page.findViewById(android.R.id.content), wheels, confirm);
            return wheels.size() == 3 && wheels.get(0).getMaxValue() > 0;
        }));
        int[] rows = {province, city, district};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            // NumberPicker.setValue does not call the value-change listener. Its private
            // notifyChange does, so it is invoked by reflection with the old and new values.
            wheel.setValue(rows[i]);
            // As a fling of the wheel ends: the picker tells its listener.
            ReflectionHelpers.callInstanceMethod(wheel, "notifyChange",
                    ClassParameter.from(int.class, old), ClassParameter.from(int.class, rows[i]));
        }
        confirm[0].performClick();
        return ((TextView) page.findViewById(R.id.keep_region)).getText().toString();
    }

    /**
     * Walks the tree depth-first. NumberPicker is tested before ViewGroup (it is one), so its
     * inner EditText is never visited as a TextView. The wheels come out in layout order, so index
     * 0 is the first wheel.
     */
    private static void collect(View view, List<NumberPicker> wheels, TextView[] confirm) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof TextView && "确定".contentEquals(((TextView) view).getText())) {
            confirm[0] = (TextView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels, confirm);
            }
        }
    }

    @Test
    public void anAddressWithAPickedRegionIsSaved() throws Exception {
        KeepAddressActviity page = open();
        ((EditText) page.findViewById(R.id.keep_name)).setText("Lin Mei");
        ((EditText) page.findViewById(R.id.keep_phone)).setText("13800138000");
        ((EditText) page.findViewById(R.id.detail_area)).setText("1 Park Road");
        // Rows 2, 1, 0 must give three names joined by single spaces.
        assertEquals("广东省 深圳市 南山区", pickRegion(page, 2, 1, 0));

        page.findViewById(R.id.action_next).performClick();
        // The page finishes once the save has gone through.
        assertTrue(waitFor(page::isFinishing));
        // Reads the address back from the server for the same user id with a blocking call. This
        // confirms the save reached the server, not just the screen.
        AddressTemplete saved = ApiClient.getInstance().apiService()
                .getUserAddress(UserInfoManager.getInstance().getUserId()).toBlocking().first();
        assertEquals("广东省 深圳市 南山区", saved.data.region);
        assertEquals("1 Park Road", saved.data.addr);
    }

    @Test
    public void aCityRegionLeavesOutItsCityAndAWrongPhoneIsNotSent() throws Exception {
        KeepAddressActviity page = open();
        // Rows 0, 0, 3 land in a municipality, and the expected text has only two parts, with the
        // repeated city name left out.
        assertEquals("北京市 海淀区", pickRegion(page, 0, 0, 3));
        ((EditText) page.findViewById(R.id.keep_name)).setText("Lin Mei");
        ((EditText) page.findViewById(R.id.keep_phone)).setText("12345");
        ((EditText) page.findViewById(R.id.detail_area)).setText("1 Park Road");

        page.findViewById(R.id.action_next).performClick();
        // The toast is checked at once, with no wait, so the phone check runs during the click
        // itself, and the page stays open.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
