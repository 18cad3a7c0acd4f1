/*
 * Rings the alarm on one passcode screen layout. setAlarm sets the shared flag, starts loading the
 * denied sound into a new SoundPool and paints the layout red, keeping the old background.
 * cancelAlarm releases the pool and puts that background back. The sound starts only when loading
 * completes, and the background is restored only if setAlarm ran first.
 */
package destiny.applock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.RelativeLayout;

import destiny.applock.util.Constants;

/**
 * The alarm rung after too many failed passcodes: the denied sound plays in a loop and the passcode screen turns red
 * until cancelAlarm. While Constants.isAlarmOn is true the keypad stays off.
 */
public class SoundAlarm {
    private final Context context;
    private final RelativeLayout layout;
    private Drawable background;
    private SoundPool soundPool;

    public SoundAlarm(Context context, RelativeLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setAlarm() {
        Constants.isAlarmOn = true;
        // One stream is enough for the single looping sound.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // loop until cancelled
                soundPool.play(sampleId, 1, 1, 1, -1, 1);
            }
        });
        soundPool.load(context, R.raw.sound_denied, 1);
        background = layout.getBackground();
        layout.setBackground(new ColorDrawable(Color.RED));
    }

    /**
     * Stops the sound and gives the screen its own background back; calling it again does nothing more.
     */
    public void cancelAlarm() {
        // The null check lets a second call, or a call without setAlarm, leave the background
        // alone while still clearing the flag.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            layout.setBackground(background);
        }
        Constants.isAlarmOn = false;
    }
}
