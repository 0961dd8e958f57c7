/*
 * Checks that the launcher lands on the main menu and that each of six menu buttons starts its own
 * screen, pairing button ids with screen classes by index, then that the edit-information button
 * is shown.
 */
package com.velderia.donotcall;

import android.content.Intent;

import com.velderia.donotcall.activity.AddNumberActivity;
import com.velderia.donotcall.activity.FileComplaintStep1Activity;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.activity.RegistrationBasicActivity;
import com.velderia.donotcall.activity.SettingsActivity;
import com.velderia.donotcall.activity.TermsConditionsActivity;
import com.velderia.donotcall.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTheMainMenuWhichOpensEachScreen() {
        MainMenuActivity menu = AppTestSupport.start();

        // The two arrays are read in step: button i must start screens[i], so an entry added to
        // one needs an entry at the same index in the other.
        int[] buttons = {R.id.register_button, R.id.file_complaint_button, R.id.add_number_button,
                R.id.settings_button, R.id.terms_conditions_button, R.id.faq_button};
        Class<?>[] screens = {RegistrationBasicActivity.class, FileComplaintStep1Activity.class,
                AddNumberActivity.class, SettingsActivity.class, TermsConditionsActivity.class, WebActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(menu.findViewById(buttons[i]).performClick());
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen that its own click started, while the same menu stays open for the next
            // button.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        assertTrue(menu.findViewById(R.id.edit_information_button).isShown());
    }
}
