/*
 * Drives the password screen once with a wrong entry and once with a right one. Each time it
 * checks the error text, whether another screen was started, and whether the screen is closing.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer screen opens with the right password only. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    @Test
    public void wrongPasswordIsRefused() {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // The error text starts hidden, so its later visibility shows that the refusal made it
        // appear.
        assertEquals(View.GONE, activity.errorText.getVisibility());
        activity.passwordInput.setText("wrong");
        activity.submitButton.performClick();

        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        assertEquals("Wrong password.", activity.errorText.getText().toString());
        // A refused password must neither start another screen nor close this one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rightPasswordOpensTheDeveloperScreen() {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        activity.passwordInput.setText("AS2020");
        activity.submitButton.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoSteeringDevConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, activity.errorText.getVisibility());
        // Besides starting the configuration screen, a correct entry turns on the advanced
        // autosteering setting in the user settings singleton.
        assertTrue(UserSettingsSingleton.getInstance().isAutosteeringAdvancedConfigEnabled());
        // After handing over to the developer screen, the password screen closes itself, so going
        // back does not return to it.
        assertTrue(activity.isFinishing());
    }
}
