/*
 * Robolectric tests of the app list, the lock service and the package broadcast receivers, driving
 * the real activities through the Screens helpers. Tests reach the list as a user does: set a
 * passcode, wait for background tasks, type the passcode and start the activity that the granted
 * screen launched. Fake launcher apps come from the shadow package manager and the front app from
 * the shadow activity manager. Advancing the clock by Constants.INTERVAL runs one poll of the lock
 * service. The static app list is emptied before each test because it outlives the activities.
 */
package destiny.applock;

import static destiny.applock.Screens.awaitBackground;
import static destiny.applock.Screens.context;
import static destiny.applock.Screens.idle;
import static destiny.applock.Screens.launch;
import static destiny.applock.Screens.message;
import static destiny.applock.Screens.press;
import static destiny.applock.Screens.rows;
import static destiny.applock.Screens.setting;
import static destiny.applock.Screens.start;
import static destiny.applock.Screens.withPasscode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.Menu;

import destiny.applock.util.Constants;
import destiny.applock.util.LoadAppsTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Before
    public void noAppsLoadedYet() {
        LoadAppsTask.getApplicationsList().clear();
    }

    /**
     * Registers a fake app that answers the MAIN/LAUNCHER query the app list loads from. system
     * sets FLAG_SYSTEM, which the expected rows show as System app rather than Installed app.
     */
    private static void addLauncherApp(String packageName, String label, boolean system) {
        ResolveInfo app = new ResolveInfo();
        app.nonLocalizedLabel = label;
        app.activityInfo = new ActivityInfo();
        app.activityInfo.name = packageName + ".Main";
        app.activityInfo.packageName = packageName;
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        app.activityInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
    }

    /** The first start, then the granted passcode: the app list it opens. */
    private static AppListActivity openAppList() throws InterruptedException {
        // The background wait lets the app load finish before the press, because a grant made
        // while loading does not open the list yet.
        PasscodeActivity screen = withPasscode("1234");
        awaitBackground();
        press(screen, "1234");
        idle();
        return start(AppListActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Makes packageName the only running task, then advances the main looper by one interval so
     * the lock service's next poll sees it.
     */
    private static void front(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager manager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.INTERVAL));
    }

    @Test
    public void theAppListShowsTheRecommendedAndTheOtherApps() throws Exception {
        addLauncherApp("org.example.notes", "Notes", false);
        addLauncherApp("com.android.vending", "Play Store", true);
        addLauncherApp("com.android.calculator2", "Calculator", true);
        addLauncherApp("com.android.settings", "Settings", true);
        // Play Store and Settings go under the Recommended header with their own labels as
        // subtitles; Calculator and Notes go under Apps, marked as a system or an installed app.
        assertEquals(Arrays.asList("Recommended", "Play Store | Play Store | true | unlocked",
                "Settings | Settings | true | unlocked", "Apps", "Calculator | System app | true | unlocked",
                "Notes | Installed app | true | unlocked"), rows(openAppList()));
    }

    @Test
    public void aGrantWhileTheAppsLoadOpensTheListOnceTheyHaveLoaded() throws Exception {
        addLauncherApp("org.example.notes", "Notes", false);
        // holds the background tasks queued behind it, as slow online calls do
        CountDownLatch loading = new CountDownLatch(1);
        // Blocks the serial executor shared by AsyncTasks, so the app load queued behind it can't
        // finish until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        LoadAppsTask.isTaskFinished = false; // as in a new process
        PasscodeActivity screen = withPasscode("1234");
        press(screen, "1234");
        idle();
        // The grant came during loading, so nothing has been started yet.
        assertNull(shadowOf(screen).getNextStartedActivity());
        loading.countDown();
        // Releasing the latch lets the queued load run; idle then delivers its result on the main
        // thread, and the list opens.
        awaitBackground();
        idle();
        assertEquals(Collections.singletonList("Notes | Installed app | true | unlocked"),
                rows(start(AppListActivity.class, shadowOf(screen).getNextStartedActivity())));
    }

    @Test
    public void withNoLauncherAppTheAppsCouldNotBeLoaded() throws Exception {
        // No launcher app is registered, so the load finds nothing and shows the toast.
        launch();
        awaitBackground();
        assertEquals("Apps could not be loaded!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnAppLocksAndUnlocksItsPackage() throws Exception {
        addLauncherApp("org.example.notes", "Notes", false);
        AppListActivity list = openAppList();
        // Row 0 is Notes itself: with only one installed app, the expected rows have no header.
        shadowOf(list.getListView()).performItemClick(0);
        assertEquals("Notes | Installed app | true | locked", rows(list).get(0));
        // Re-reading the stored settings checks that the toggle was saved, not just kept in
        // memory.
        Constants.initialize(context());
        assertEquals(Collections.singleton("org.example.notes"), Constants.lockedPackages);

        shadowOf(list.getListView()).performItemClick(0);
        assertEquals("Notes | Installed app | true | unlocked", rows(list).get(0));
        Constants.initialize(context());
        assertTrue(Constants.lockedPackages.isEmpty());
    }

    @Test
    public void tappingAHeaderChangesNothing() throws Exception {
        addLauncherApp("com.android.settings", "Settings", true);
        AppListActivity list = openAppList();
        // Row 0 is the Recommended header.
        shadowOf(list.getListView()).performItemClick(0);
        assertEquals(Arrays.asList("Recommended", "Settings | Settings | true | unlocked", "Apps"), rows(list));
        assertTrue(Constants.lockedPackages.isEmpty());
    }

    @Test
    public void theMenuOpensTheSettingsThatThePasscodeScreenFollows() throws Exception {
        AppListActivity list = openAppList();
        // Runs the pending main-thread work so the options menu has been created before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(list).getOptionsMenu();
        // Item 0 is the settings entry, whose Intent names SettingsActivity.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        SettingsActivity settings = start(SettingsActivity.class, shadowOf(list).getNextStartedActivity());
        ((ListPreference) settings.findPreference(Constants.ALARM_COUNT_KEY)).setValue("5");
        // Clicking rows 0, 1, 2 and 4 toggles the four switches that the assertions below then
        // find off, so each of them starts on.
        for (int row : new int[] {0, 1, 2, 4}) {
            shadowOf(settings.getListView()).performItemClick(row);
        }
        // Launching a passcode screen reloads Constants, so the assertions see the stored values.
        launch();
        assertFalse(Constants.isVibrate || Constants.isSound || Constants.isAlarm || Constants.isPreventUninstall);
        assertEquals("5", Constants.alarmCount);

        // Row 5 starts the passcode screen in change mode, which begins by asking for a new
        // passcode.
        shadowOf(settings.getListView()).performItemClick(5);
        PasscodeActivity change = start(PasscodeActivity.class, shadowOf(settings).getNextStartedActivity());
        assertEquals("Choose a passcode", message(change));
    }

    @Test
    public void theLockServiceAsksForThePasscodeWhenALockedAppComesToTheFront() {
        PasscodeActivity screen = withPasscode("1234");
        // Setting a passcode starts LockService. The test builds the service from that start
        // intent, since Robolectric does not run started services by itself.
        Intent service = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());
        Constants.lockedPackages.add("org.example.notes");
        Constants.commitChanges();
        // Creating the service posts the first poll.
        Robolectric.buildService(LockService.class, service).create().startCommand(0, 1);

        // lastPackage starts as null, so seeing notes in front starts the passcode screen.
        front("org.example.notes");
        Intent lock = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertTrue(lock.getBooleanExtra(Constants.IS_FROM_SERVICE, false));
        PasscodeActivity guard = start(PasscodeActivity.class, lock);
        // With the passcode screen's own package in front, it becomes lastPackage.
        front("destiny.applock");
        // A screen started with IS_FROM_SERVICE ignores back.
        guard.onBackPressed();
        assertFalse(guard.isFinishing());
        press(guard, "1234");
        idle();
        // The grant finishes the guard instead of opening the app list.
        assertTrue(guard.isFinishing());

        // Notes now follows this app, so it is not locked again, and other is not locked at all,
        // so no screen starts.
        front("org.example.notes");
        front("org.example.other");
        assertNull(shadowOf(screen.getApplication()).getNextStartedActivity());
    }

    @Test
    public void packageBroadcastsReloadTheListAndGuardUninstalls() throws Exception {
        // The list is already open with no apps, so the reload below is seen through its adapter.
        AppListActivity list = openAppList();
        addLauncherApp("org.example.notes", "Notes", false);
        // The added-package broadcast makes the install receiver reload: idle delivers the
        // broadcast and awaitBackground waits for the load to finish.
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        awaitBackground();
        assertEquals(1, LoadAppsTask.getApplicationsList().size());
        // The open list shows the new row without a restart, through its reload observer.
        assertEquals(1, list.getListView().getCount());

        // A delete intent for this package brings up the passcode screen while uninstalls are
        // prevented, which is the default.
        context().sendBroadcast(new Intent(Intent.ACTION_DELETE, Uri.parse("package:destiny.applock")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = shadowOf(context()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra(Constants.IS_FROM_SERVICE, false));

        setting(Constants.PREVENT_UNINSTALL_KEY, false);
        // The receiver reads the flag from Constants, so the setting counts only after this
        // reload.
        Constants.initialize(context());
        context().sendBroadcast(new Intent(Intent.ACTION_DELETE, Uri.parse("package:destiny.applock")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(context()).getNextStartedActivity());
    }
}
