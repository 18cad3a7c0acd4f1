/*
 * Runs a polling loop on a main-thread Handler. onCreate loads the settings and posts
 * checkFrontApp at once, each run posts itself again after Constants.INTERVAL, and onDestroy
 * removes the pending run so the loop ends with the service. The only state kept between runs is
 * lastPackage, so a locked app triggers the passcode screen once when it comes to the front, not
 * on every poll.
 */
package destiny.applock;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import destiny.applock.util.Constants;

import java.util.List;

/**
 * Locks apps automatically: every Constants.INTERVAL ms it reads the package in front, and when that changes to a
 * locked package it opens the passcode screen, unless the package before was this app (the user coming back from
 * the passcode screen).
 */
public class LockService extends Service {
    private Handler handler;
    private String lastPackage;

    private final Runnable checkFrontApp = new Runnable() {
        @Override
        public void run() {
            List<ActivityManager.RunningTaskInfo> tasks =
                    ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if (!tasks.isEmpty()) {
                String frontPackage = tasks.get(0).topActivity.getPackageName();
                // Example: polls that see notes, then notes again, start the screen once. After
                // the passcode screen (this package) has been in front, notes is skipped because
                // lastPackage is this app.
                if (!frontPackage.equals(lastPackage) && !getPackageName().equals(lastPackage)
                        && Constants.lockedPackages.contains(frontPackage)) {
                    startPasscodeScreen(LockService.this);
                }
                // Updated even when nothing is started, so the next poll compares against the app
                // seen now.
                lastPackage = frontPackage;
            }
            handler.postDelayed(this, Constants.INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.initialize(this);
        handler = new Handler();
        handler.post(checkFrontApp);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkFrontApp);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens the passcode screen over the app in front; it can't be backed out of and finishes when granted.
     */
    public static void startPasscodeScreen(Context context) {
        Intent intent = new Intent(context, PasscodeActivity.class);
        intent.putExtra(Constants.IS_FROM_SERVICE, true);
        // NEW_TASK is needed because the context can be this service or a receiver, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
