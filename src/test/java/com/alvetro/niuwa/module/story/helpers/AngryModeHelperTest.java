/*
 * Checks the debug-only shake gesture from sensor to screen. A fake accelerometer is registered
 * with Robolectric's SensorManager, MainActivity is built while SdkConfig.DEBUG_MODE is raised,
 * and ten strong readings are pushed to whatever listeners the activity registered. The latest
 * AlertDialog must then hold an ExpandableListView with nine groups. The first child of group 1
 * must show the id that DeviceIdentityManager returns.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.story.data.DeviceIdentityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Angry mode: shaking the debug build's main screen opens the debug panel, whose tabs show the
 * app's state.
 */
@RunWith(RobolectricTestRunner.class)
public class AngryModeHelperTest {

    @Test
    public void aShakeOpensThePanelWithItsTabs() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the activity is set up, so the activity finds an
        // accelerometer when it asks for one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // A debug build (the release flags are cleared when SdkConfig loads).
        SdkConfig.DEBUG_MODE = true;
        // DEBUG_MODE is a static flag, so it is restored in finally; otherwise later tests in the
        // same JVM would see a debug build, even when setup throws.
        try {
            Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            SdkConfig.DEBUG_MODE = false;
        }
        // Runs whatever the activity posted to the main looper during setup, so its sensor
        // listener is in place before any event is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // Timestamps 0 to 9 make these ten distinct readings rather than one event repeated.
        for (int i = 0; i < 10; i++) {
            // Well over the shake threshold, upright, so not face down either.
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{20f, 20f, 9.8f}).setTimestamp(i).build());
        }
        AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(panel);
        // The dialog's own view is the tab list; child 0 of group 1 is inflated with the list as
        // parent so the device id field can be read from it.
        ExpandableListView tabs = (ExpandableListView) shadowOf(panel).getView();
        assertEquals(9, tabs.getExpandableListAdapter().getGroupCount());
        TextView device = (TextView) tabs.getExpandableListAdapter().getChildView(1, 0, true, null, tabs)
                .findViewById(R.id.authentication_device_id);
        assertEquals(DeviceIdentityManager.getDeviceId(), device.getText().toString());
    }
}
