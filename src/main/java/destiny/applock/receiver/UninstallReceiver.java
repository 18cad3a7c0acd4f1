/*
 * Reads Constants.isPreventUninstall as last loaded by Constants.initialize, so a settings change
 * counts only after a reload, as AppListTest does before its last broadcast.
 */
package destiny.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import destiny.applock.LockService;
import destiny.applock.util.Constants;

/**
 * When uninstalls are prevented, asks for the passcode as the lock service does.
 */
public class UninstallReceiver extends BroadcastReceiver {
    public static UninstallReceiver mReceiver = new UninstallReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constants.isPreventUninstall) {
            LockService.startPasscodeScreen(context);
        }
    }
}
