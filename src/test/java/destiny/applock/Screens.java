/*
 * Drives the app's screens under Robolectric: it builds activities through their lifecycle, clicks
 * keypad views by id, advances the main looper, and reads back view text, drawable resource ids, a
 * private sound pool field and list rows. A test first gets an activity from start, launch or
 * withPasscode, then presses and reads that same object. Presses and starts whose effects are
 * posted to the main looper or queued on AsyncTask's serial executor show only after idle or
 * awaitBackground has run.
 */
package destiny.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: screens started as Android starts them, keys pressed, and waits for the background tasks.
 */
final class Screens {
    /**
     * Indexed by digit value: KEYS[d] is the view id of digit d, so press finds '7' at KEYS['7' -
     * '0'], which is KEYS[7].
     */
    static final int[] KEYS = {R.id.no_0_image, R.id.no_1_image, R.id.no_2_image, R.id.no_3_image, R.id.no_4_image,
            R.id.no_5_image, R.id.no_6_image, R.id.no_7_image, R.id.no_8_image, R.id.no_9_image};

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's start: the MAIN/LAUNCHER activity that the PackageManager resolves from the manifest. */
    static Intent launchIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and makes the activity visible, so the returned
        // screen is already laid out and clickable.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static PasscodeActivity launch() {
        return start(PasscodeActivity.class, launchIntent());
    }

    /** Presses the keypad: a digit, or '<' for its back button. A disabled key can't be pressed. */
    static void press(Activity screen, String keys) {
        for (char key : keys.toCharArray()) {
            // Any character other than '<' is taken as a digit; one outside '0' to '9' indexes
            // past KEYS and throws.
            View view = screen.findViewById(key == '<' ? R.id.back_image : KEYS[key - '0']);
            // performClick still calls the listener on a disabled view, so this check keeps a test
            // from reaching a state a user could not.
            if (!view.isEnabled()) {
                throw new IllegalStateException("key " + key + " is off");
            }
            view.performClick();
        }
    }

    /** Runs the main looper long enough for the message animations to end. */
    static void idle() {
        // The main looper is paused under Robolectric; this advances its clock by 2 s and runs the
        // messages due in that span, so anything posted later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.passcode_message_textview)).getText().toString();
    }

    /** A first start that chooses and confirms the passcode: the screen is left locked. */
    static PasscodeActivity withPasscode(String passcode) {
        PasscodeActivity screen = launch();
        // For "1234" this presses "12341234": the first four digits choose the passcode and the
        // last four confirm it.
        press(screen, passcode + passcode);
        idle();
        return screen;
    }

    /** Waits until the AsyncTasks started so far have run, and their results have reached the main thread. */
    static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so countDown runs only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The result of await is ignored: after 30 s the method goes on even if tasks are still
        // running.
        done.await(30, TimeUnit.SECONDS);
        // Delivers the results the tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawable resource that an image view shows. */
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The private sound pool of a passcode screen or an alarm; null when it has none. */
    static SoundPool soundPool(Object owner) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class, not its superclasses, so that class
        // must declare soundPool or NoSuchFieldException is thrown.
        Field soundPool = owner.getClass().getDeclaredField("soundPool");
        soundPool.setAccessible(true);
        return (SoundPool) soundPool.get(owner);
    }

    /** Writes a setting as the settings screen does. */
    static void setting(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(key, value).commit();
    }

    /** The app list as it shows: each header's title, and each app's label | subtext | icon shown | lock icon. */
    static List<String> rows(AppListActivity list) {
        ListAdapter adapter = list.getListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row each time; a row that is a
            // bare TextView is a header.
            View row = adapter.getView(i, null, list.getListView());
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            } else {
                // An item row gives, for example, "Camera | subtext | true | locked", where true
                // means its icon has a drawable.
                rows.add(((TextView) row.findViewById(R.id.item_text)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.item_subtext)).getText() + " | "
                        + (((ImageView) row.findViewById(R.id.item_image)).getDrawable() != null) + " | "
                        + (image(row.findViewById(R.id.lock_image)) == R.drawable.locked ? "locked" : "unlocked"));
            }
        }
        return rows;
    }
}
