/*
 * Robolectric tests of the passcode screen: choosing and confirming on first run, checking a
 * stored passcode, the alarm after repeated failures, the keypad's back key, the change-passcode
 * mode, and the vibrate and sound settings. Input goes through Screens.press. Results are read
 * from the message text, the dot images and whether the keypad is enabled. idle runs the delayed
 * steps, such as the return to Locked after a message.
 */
package destiny.applock;

import static destiny.applock.Screens.awaitBackground;
import static destiny.applock.Screens.context;
import static destiny.applock.Screens.idle;
import static destiny.applock.Screens.image;
import static destiny.applock.Screens.launch;
import static destiny.applock.Screens.message;
import static destiny.applock.Screens.press;
import static destiny.applock.Screens.setting;
import static destiny.applock.Screens.soundPool;
import static destiny.applock.Screens.start;
import static destiny.applock.Screens.withPasscode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import destiny.applock.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    /** Enters a wrong passcode the given number of times. */
    private static void deny(PasscodeActivity screen, int times) {
        // Each attempt is followed by idle, so the screen returns to Locked and turns the keypad
        // back on before the next one.
        for (int attempt = 0; attempt < times; attempt++) {
            press(screen, "0000");
            idle();
        }
    }

    @Test
    public void firstStartChoosesConfirmsAndSavesThePasscode() {
        PasscodeActivity screen = launch();
        // The date line shows the day, the full month name and the year in the default locale.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date()),
                ((TextView) screen.findViewById(R.id.date_view)).getText().toString());
        assertEquals("Choose a passcode", message(screen));
        press(screen, "1234");
        // Four digits complete an entry, so the fourth press moves on to confirmation.
        assertEquals("Confirm the passcode", message(screen));
        press(screen, "1234");
        assertEquals("Passcode saved", message(screen));
        idle();
        assertEquals("Locked", message(screen));

        // The saved flag lives in the passcode preferences file, so a new screen starts in Locked
        // mode.
        assertTrue(context().getSharedPreferences("passcode", Context.MODE_PRIVATE).getBoolean("isPasscodeSet", false));
        // digits left on one screen don't count on the next
        press(screen, "12");
        PasscodeActivity again = launch();
        assertEquals("Locked", message(again));
        press(again, "1234");
        assertEquals("Access granted", message(again));
    }

    @Test
    public void aDifferentConfirmationStartsTheChoiceOver() {
        PasscodeActivity screen = launch();
        // Eight digits make two entries: 1234 is chosen and 5678 fails to confirm it, so the
        // choice starts over after idle.
        press(screen, "12345678");
        assertEquals("Passcodes do not match", message(screen));
        idle();
        assertEquals("Choose a passcode", message(screen));
        press(screen, "5678");
        assertEquals("Confirm the passcode", message(screen));
    }

    @Test
    public void theRightPasscodeOpensTheAppListAndAWrongOneIsDenied() throws Exception {
        PasscodeActivity screen = withPasscode("1234");
        awaitBackground();
        press(screen, "0000");
        assertEquals("Access denied", message(screen));
        // The keypad stays off while Access denied shows; idle brings back Locked with empty dots.
        assertFalse(screen.findViewById(R.id.no_1_image).isEnabled());
        idle();
        assertEquals("Locked", message(screen));
        assertEquals(R.drawable.dot, image(screen.findViewById(R.id.dot_4)));
        assertTrue(screen.findViewById(R.id.no_1_image).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());

        press(screen, "1234");
        assertEquals("Access granted", message(screen));
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theThirdWrongPasscodeRingsTheAlarmUntilBackOrLeaving() throws Exception {
        PasscodeActivity screen = withPasscode("1234");
        // Two failures stay quiet, and the third rings the alarm under the test's default
        // settings.
        deny(screen, 2);
        assertFalse(Constants.isAlarmOn);
        deny(screen, 1);
        assertTrue(Constants.isAlarmOn);
        assertFalse(screen.findViewById(R.id.no_1_image).isEnabled());
        View layout = screen.findViewById(R.id.Layout_passcode_screen);
        assertEquals(Color.RED, ((ColorDrawable) layout.getBackground()).getColor());
        ShadowSoundPool alarm = shadowOf(soundPool(Constants.soundAlarm));
        // The pool plays only once loading ends, so the test reports the load as done, then checks
        // the loop count of -1, which repeats until stopped.
        alarm.notifyResourceLoaded(R.raw.sound_denied, true);
        assertEquals(-1, alarm.getResourcePlaybacks(R.raw.sound_denied).get(0).loop);
        // Back during the alarm stops it, restores the screen's own background and finishes the
        // screen.
        screen.onBackPressed();
        assertFalse(Constants.isAlarmOn);
        assertNull(soundPool(Constants.soundAlarm));
        assertEquals(0xFF202830, ((ColorDrawable) layout.getBackground()).getColor());
        assertTrue(screen.isFinishing());

        ActivityController<PasscodeActivity> controller =
                Robolectric.buildActivity(PasscodeActivity.class, Screens.launchIntent()).setup();
        deny(controller.get(), 3);
        assertTrue(Constants.isAlarmOn);
        // Leaving the screen also stops the alarm, and coming back finds the keypad on again.
        controller.pause();
        assertFalse(Constants.isAlarmOn);
        controller.resume();
        assertTrue(controller.get().findViewById(R.id.no_1_image).isEnabled());
    }

    @Test
    public void noAlarmWhenTheAlarmSettingIsOff() {
        // With the alarm setting off, three failures neither ring the alarm nor turn off the
        // keypad.
        setting(Constants.ALARM_KEY, false);
        PasscodeActivity screen = withPasscode("1234");
        deny(screen, 3);
        assertFalse(Constants.isAlarmOn);
        assertTrue(screen.findViewById(R.id.no_1_image).isEnabled());
    }

    @Test
    public void theKeypadBackButtonEmptiesTheLastDot() {
        PasscodeActivity screen = launch();
        press(screen, "12");
        assertEquals(R.drawable.dot_full, image(screen.findViewById(R.id.dot_2)));
        press(screen, "<");
        // Each back press empties the last filled dot.
        assertEquals(R.drawable.dot, image(screen.findViewById(R.id.dot_2)));
        assertEquals(R.drawable.dot_full, image(screen.findViewById(R.id.dot_1)));
        press(screen, "<<");
        assertEquals(R.drawable.dot, image(screen.findViewById(R.id.dot_1)));
        // Four digits still complete a choice after back was pressed with nothing entered.
        press(screen, "1234");
        assertEquals("Confirm the passcode", message(screen));
    }

    @Test
    public void theChangePasscodeExtraReplacesThePasscode() {
        withPasscode("1234");
        // CHANGE_PASSCODE_KEY opens the choose step even though a passcode is already set.
        PasscodeActivity screen = start(PasscodeActivity.class,
                new Intent(context(), PasscodeActivity.class).putExtra(Constants.CHANGE_PASSCODE_KEY, true));
        assertEquals("Choose a passcode", message(screen));
        // Chooses and confirms 5678 in one go; afterwards the old 1234 is denied.
        press(screen, "56785678");
        idle();
        PasscodeActivity again = launch();
        press(again, "1234");
        assertEquals("Access denied", message(again));
        idle();
        press(again, "5678");
        assertEquals("Access granted", message(again));
    }

    @Test
    public void vibrateAndSoundFollowTheirSettings() throws Exception {
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);

        setting(Constants.VIBRATE_KEY, false);
        setting(Constants.SOUND_KEY, false);
        PasscodeActivity screen = launch();
        press(screen, "1234");
        // With both settings off, a full entry neither vibrates nor creates a sound pool.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertNull(soundPool(screen));

        setting(Constants.VIBRATE_KEY, true);
        setting(Constants.SOUND_KEY, true);
        screen = launch();
        SoundPool sounds = soundPool(screen);
        // The key sound plays only after its load completes, so the load is reported first.
        shadowOf(sounds).notifyResourceLoaded(R.raw.sound_scanning, true);
        press(screen, "1");
        idle();
        // One key press vibrates for 50 ms and plays the scanning sound.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound_scanning));
        press(screen, "234");
    }
}
