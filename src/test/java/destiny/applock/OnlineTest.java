/*
 * Robolectric tests of the passcode screen's online parts, run against StubServer, a local server
 * started before each test and stopped after it unless the test already stopped it. They cover the
 * first-run registration, the rating prompt on later starts, the apps feed in
 * PasscodeActivity.List_Exit and the ad banner. They also check that being offline, or a failed
 * call, leaves the passcode flow working.
 */
package destiny.applock;

import static destiny.applock.Screens.awaitBackground;
import static destiny.applock.Screens.context;
import static destiny.applock.Screens.idle;
import static destiny.applock.Screens.launch;
import static destiny.applock.Screens.press;
import static destiny.applock.Screens.withPasscode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    private boolean serverRunning;

    @Before
    public void startServer() throws Exception {
        // StubServer.names collects the names the app sends; clearing it keeps one test's
        // registrations out of the next.
        StubServer.names.clear();
        StubServer.start();
        serverRunning = true;
    }

    @After
    public void stopServer() {
        if (serverRunning) {
            StubServer.stop();
        }
    }

    /**
     * Lets a test make calls fail partway through, while stopServer then skips a second stop.
     */
    private void stopServerNow() {
        StubServer.stop();
        serverRunning = false;
    }

    @Test
    public void theFirstOnlineStartRegistersAndLaterStartsAskForARating() throws Exception {
        launch();
        // The first start writes the first-run flag gm as 1 at once, before the background
        // registration ends.
        assertEquals("1", context().getSharedPreferences(Extras.P_Name, Context.MODE_PRIVATE).getString("gm", ""));
        awaitBackground();
        assertEquals(Arrays.asList("App Lock"), StubServer.names);

        launch();
        awaitBackground();
        // The second start sends nothing more and shows the rating prompt instead.
        assertEquals(1, StubServer.names.size());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(context()).getNextStartedActivity();
        assertEquals("market://details?id=destiny.applock", market.getDataString());

        // A third start shows the prompt again; "No, thanks" only closes it.
        launch();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void everyOnlineStartFetchesTheAppsFeed() throws Exception {
        launch();
        awaitBackground();
        List<HashMap<String, String>> feed = PasscodeActivity.List_Exit;
        // The stub serves three feed items, each a map with exactly these keys.
        assertEquals(3, feed.size());
        for (HashMap<String, String> item : feed) {
            assertEquals(new HashSet<String>(Arrays.asList("app_name", "app_link", "account_link", "app_icon",
                    "item_color", "item_install", "star_icon")), item.keySet());
        }

        stopServerNow();
        PasscodeActivity screen = launch();
        awaitBackground();
        // With the server down, the feed comes back empty instead of keeping the earlier items,
        // and the passcode flow goes on as before.
        assertTrue(PasscodeActivity.List_Exit.isEmpty());
        press(screen, "1234");
        assertEquals("Confirm the passcode", Screens.message(screen));
    }

    @Test
    public void offlineTheAdsAreHiddenAndNothingIsSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app treats itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PasscodeActivity screen = launch();
        awaitBackground();
        // Offline, the ad container is hidden, nothing is registered and no feed is fetched.
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        assertTrue(StubServer.names.isEmpty());
        assertTrue(PasscodeActivity.List_Exit.isEmpty());
    }

    @Test
    public void onlineTheAdsSitInTheScreenAndTheAppListStillOpens() throws Exception {
        PasscodeActivity screen = withPasscode("1234");
        RelativeLayout ads = screen.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // Online, the container holds an AdView as its first child, and the ads don't stop the
        // grant from opening the app list.
        assertTrue(ads.getChildAt(0) instanceof AdView);
        awaitBackground();
        press(screen, "1234");
        idle();
        assertEquals(AppListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
