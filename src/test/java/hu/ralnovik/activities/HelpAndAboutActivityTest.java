/*
 * Robolectric test of the help and about screen. It checks that the version line and help text are
 * filled, that the FAQ button opens a viewer intent, that the mail button opens a chooser wrapping
 * a mailto send intent, and that close finishes the screen.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import hu.ralnovik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutActivityTest extends FreshAppTest {

    @Test
    public void showsHelpVersionAndSupportLinks() {
        HelpAndAboutActivity activity = Robolectric.buildActivity(HelpAndAboutActivity.class).setup().get();
        // Only the end of the version line is checked, so any leading label text may change
        // freely.
        assertTrue(((TextView) activity.findViewById(R.id.help_about_version)).getText().toString().endsWith("V2.4.5"));
        assertTrue(((TextView) activity.findViewById(R.id.help_about_help_text)).getText().length() > 0);

        activity.faqButton.performClick();
        // `getNextStartedActivity` removes each started intent in order, so the mail intent is the
        // next one read below.
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());

        activity.mailButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail button starts a chooser, and the actual mail intent travels inside it as its
        // `EXTRA_INTENT`.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
