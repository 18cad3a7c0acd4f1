/*
 * Starts LockService on any broadcast it receives. For a service that is already running,
 * startService only delivers another start command, and LockService sets up its polling loop in
 * onCreate, so repeated broadcasts don't add more loops.
 */
package destiny.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import destiny.applock.LockService;

/**
 * Starts the lock service: sent by the passcode screen on every resume, and registered for screen on.
 */
public class StartServiceReceiver extends BroadcastReceiver {
    public static StartServiceReceiver mReceiver = new StartServiceReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LockService.class));
    }
}
