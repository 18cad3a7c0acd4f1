/*
 * Starts a new LoadAppsTask on every broadcast it gets, and an open AppListActivity picks up the
 * result through LoadAppsTask.listObservers. mReceiver is a single shared instance.
 */
package destiny.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import destiny.applock.util.LoadAppsTask;

/**
 * Reloads the apps list when a package is added or removed.
 */
public class InstallReceiver extends BroadcastReceiver {
    public static InstallReceiver mReceiver = new InstallReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        new LoadAppsTask(context).execute();
    }
}
