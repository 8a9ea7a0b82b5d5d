/*
 * Checks under Robolectric that field watchers on edit texts report to a shared FieldChecker,
 * which turns a button on or off from the validity of the fields it was built with. Each test
 * builds one button, a ButtonFieldHelper over two field ids, and one watcher per edit text. It
 * then sets text and reads the button's enabled state after each change.
 */
package com.alvetro.niuwa.common.helper.validation;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.alvetro.niuwa.common.helper.validator.ButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormFieldWatcherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buttonIsEnabledOnlyWhileEveryRequiredFieldIsValid() {
        Button next = new Button(context);
        // The helper takes the two ids the watchers report under. The phone value is later read
        // back by id 107, so the phone watcher reports under that id.
        FieldChecker checker = new ButtonFieldHelper(next, 107, 103);
        EditText phone = new EditText(context);
        EditText password = new EditText(context);
        new PhoneWatcher(checker).attachTo(phone);
        new PasswordWatcher(checker).attachTo(password);

        phone.setText("13800138000");
        // One valid field out of two leaves the button disabled.
        assertFalse(next.isEnabled());

        password.setText("abc123");
        assertTrue(next.isEnabled());
        assertEquals("13800138000", checker.getFieldValue(107));

        // One digit shorter, ten instead of eleven, the phone is invalid again and the button
        // turns off, so validity is checked again on each text change rather than latched.
        phone.setText("1380013800");
        assertFalse(next.isEnabled());
    }

    @Test
    public void confirmationMustRepeatTheLastReportedPassword() {
        Button confirm = new Button(context);
        FieldChecker checker = new ButtonFieldHelper(confirm, 103, 110);
        EditText password = new EditText(context);
        EditText repeat = new EditText(context);
        new PasswordWatcher(checker).attachTo(password);
        new PasswordConfirmWatcher(checker).attachTo(repeat);

        password.setText("secret1");
        repeat.setText("secret2");
        // The repeat differs from the password reported so far, so confirm stays off.
        assertFalse(confirm.isEnabled());

        repeat.setText("secret1");
        assertTrue(confirm.isEnabled());

        password.setText("secret12");
        // Changing the password after a matching confirmation disables the button: the
        // confirmation is compared with the latest reported password, not the one it once matched.
        assertFalse(confirm.isEnabled());
    }
}
