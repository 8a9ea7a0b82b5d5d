package com.alvetro.niuwa.module.settings;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.settings.fragment.SettingMainPageFragment;
import com.alvetro.niuwa.module.settings.fragment.SettingPersonalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity start(int settingType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        intent.putExtra("SETTING_TYPE", settingType);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingTypePicksTheSettingsPageOrThePersonalPage() {
        SettingsActivity main = start(4096);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.root) instanceof SettingMainPageFragment);

        SettingsActivity personal = start(4097);
        assertTrue(personal.getSupportFragmentManager().findFragmentById(R.id.root) instanceof SettingPersonalFragment);
        assertEquals("未设置", ((TextView) personal.findViewById(R.id.location_tv)).getText().toString());
    }
}
