/*
 * Checks that the baby-edit intent opens BabyInfoActivity with the baby's data already in the
 * form: the nickname in the name field and the gender radio set from the gender string.
 */
package com.alvetro.niuwa.module.register;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BabyInfoActivityTest {

    @Test
    public void babyEditFromTheMeTabOpensTheFormFilledWithTheBaby() {
        BabyInfoActivity activity = Robolectric.buildActivity(BabyInfoActivity.class,
                OnBoardingIntentHelper.makeIntentForBabyEdit(RuntimeEnvironment.getApplication(),
                        "b1", "Tom", "2015-06-01", null, "girl")).setup().get();
        // Idles the main looper so anything the activity posts while filling the form has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tom", ((EditText) activity.findViewById(R.id.baby_info_et)).getText().toString());
        // The gender string girl must select the female radio button.
        assertEquals(R.id.gender_female, ((RadioGroup) activity.findViewById(R.id.baby_gender_rg)).getCheckedRadioButtonId());
    }
}
