/*
 * Runs the app as one Robolectric test steered by system properties: it optionally starts the HTTP
 * stub, applies network and settings, opens the launcher screen, then replays each key group and
 * prints what the passcode screen shows. Every screen is opened through open, which waits for
 * background tasks and prints one-time details before print reports the message, dots, keypad,
 * alarm, vibration, sound pool and any activity started next. The screen field holds the last
 * opened screen, and every key group acts on it.
 */
package destiny.applock;

import static destiny.applock.Screens.context;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import destiny.applock.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Starts the app under Robolectric as Android would, and prints what its screens show (see README.md):
 * mvn -q test -Dtest=Start -Dkeys="1234 1234 1234"
 * Each space-separated group of keys is pressed on the passcode screen (a digit, or '<' for its back button), then
 * the looper runs until the animations end. A group may also be B (the phone's back button), / (the app started
 * again from the launcher), C (the settings' "Change passcode" entry), yes or no (the rating prompt's buttons).
 * -Dsettings=key=value,... writes settings as the settings screen does; -Doffline=true starts with no network;
 * -Dserver=false leaves the stub server off.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Replaced by every call to open, so key groups after "/" or "C" act on the newly opened
     * screen.
     */
    private PasscodeActivity screen;

    @Test
    public void start() throws Exception {
        // Any value other than "false", including no property at all, starts the server.
        boolean server = !"false".equals(System.getProperty("server"));
        if (server) {
            StubServer.start();
        }
        // The finally block stops the server even when a key group throws, for example on a
        // disabled key, so the port is released.
        try {
            if ("true".equals(System.getProperty("offline"))) {
                // With no active network info the app sees no connection.
                shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                        .setActiveNetworkInfo(null);
            }
            // With no property the default "" splits into one empty string, whose split on "=" has
            // length 1, so the check below skips it.
            for (String setting : System.getProperty("settings", "").split(",")) {
                String[] pair = setting.split("=");
                // "key=" (trailing empty part dropped) and "a=b=c" are skipped too.
                if (pair.length != 2) {
                    continue;
                } else if (pair[1].equals("true") || pair[1].equals("false")) {
                    Screens.setting(pair[0], Boolean.parseBoolean(pair[1]));
                } else {
                    PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(pair[0], pair[1]).commit();
                }
            }
            open(Screens.launchIntent());
            // An empty or missing property leaves a single empty group, which presses nothing but
            // still prints the state.
            for (String group : System.getProperty("keys", "").trim().split("\\s+")) {
                if (group.equals("/")) {
                    open(Screens.launchIntent());
                    // continue skips the message and print below, since open has already printed
                    // the new screen.
                    continue;
                } else if (group.equals("C")) {
                    SettingsActivity settings = Screens.start(SettingsActivity.class, null);
                    // Clicks the sixth row (position 5); the activity it starts is taken from the
                    // settings screen's queue and opened.
                    settings.getListView().performItemClick(null, 5, 0);
                    open(shadowOf(settings).getNextStartedActivity());
                    continue;
                } else if (group.equals("B")) {
                    screen.onBackPressed();
                } else if (group.equals("yes") || group.equals("no")) {
                    // The most recent dialog shown in this run; if none was ever shown it is null
                    // and the click throws.
                    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
                    prompt.getButton(group.equals("yes") ? DialogInterface.BUTTON_POSITIVE
                            : DialogInterface.BUTTON_NEGATIVE).performClick();
                } else if (!group.isEmpty()) {
                    Screens.press(screen, group);
                }
                // The message is read before idle so the output shows the text right after the
                // keys, and print then shows it once the animations have ended.
                String shown = Screens.message(screen);
                Screens.idle();
                print(group + ": \"" + shown + "\", then");
            }
        } finally {
            if (server) {
                StubServer.stop();
            }
        }
    }

    /** Starts the screen that the intent names, as Android would, and waits for its online calls. */
    private void open(Intent intent) throws Exception {
        // An intent without a component throws here, and the cast below throws ClassCastException
        // if the class is not a PasscodeActivity.
        Class<? extends Activity> name = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen = (PasscodeActivity) Screens.start(name, intent);
        // Lets AsyncTasks started while the screen was created finish, so the date, feed and
        // recorded names below reflect their results.
        Screens.awaitBackground();
        System.out.println("== " + name.getSimpleName() + " started, " + intent);
        System.out.println("   date: " + ((TextView) screen.findViewById(R.id.date_view)).getText()
                + "; ad container: " + (screen.findViewById(R.id.adView).isShown() ? "shown" : "hidden")
                + "; names the register server has recorded: " + StubServer.names
                + "; first-run flag gm: " + context().getSharedPreferences(Extras.P_Name, Context.MODE_PRIVATE).getString("gm", "")
                + "; apps feed items: " + PasscodeActivity.List_Exit.size()
                + (ShadowToast.getLatestToast() != null ? "; toast: " + ShadowToast.getTextOfLatestToast() : ""));
        // The latest dialog may be left from an earlier screen, so it is reported only while it is
        // showing.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) {
            System.out.println("   rating prompt: " + shadowOf(prompt).getTitle());
        }
        print("start:");
    }

    private void print(String after) throws Exception {
        StringBuilder dots = new StringBuilder();
        for (int id : new int[] {R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4}) {
            // A dot showing dot_full prints '*', any other 'o'; after two digits of four this
            // gives "**oo".
            dots.append(Screens.image(screen.findViewById(id)) == R.drawable.dot_full ? '*' : 'o');
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("-- " + after + " \"" + Screens.message(screen) + "\" " + dots
                + "; keypad " + (screen.findViewById(R.id.no_0_image).isEnabled() ? "on" : "off")
                + "; alarm " + (Constants.isAlarmOn ? "ringing" : "off")
                + "; last vibration " + shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds() + " ms; sound pool " + (Screens.soundPool(screen) != null ? "yes" : "no")
                + (screen.isFinishing() ? "; screen finished" : "")
                + (prompt == null ? "" : "; rating prompt " + (prompt.isShowing() ? "open" : "closed")));
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // printed once.
        Intent next = shadowOf(context()).getNextStartedActivity();
        if (next != null) {
            System.out.println("   next screen: " + next.toUri(0));
            // An implicit intent has no component and yields null, which never equals the class
            // name.
            if (AppListActivity.class.getName().equals(next.getComponent() == null ? null
                    : next.getComponent().getClassName())) {
                // Starts the app list with the same intent to print its rows.
                System.out.println("   app list: " + Screens.rows(Screens.start(AppListActivity.class, next)));
            }
        }
    }
}
