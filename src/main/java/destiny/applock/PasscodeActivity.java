/*
 * Runs the lock screen keypad: it walks the user through choosing and confirming a four-digit
 * code, stores it in the "passcode" preferences, and later compares typed digits with the stored
 * ones to unlock. Each key press goes through OnDigitClickListener, which fills a dot and hands
 * the digit and its index to choosePasscode. is4Digits records the digit into the array picked by
 * the choosePasscode, confirmPasscode and verifyPasscode flags, and on the fourth digit that
 * mode's check runs behind a blinking message animation whose end callback clears the dots and
 * moves the flags to the next mode. A correct unlock either finishes, when launched from the
 * service, or waits for the installed-apps list and opens AppListActivity. At creation it also
 * fetches a remote app feed into static lists, posts the app name to a server once, shows a banner
 * ad when online, and registers package and screen-on receivers.
 */
package destiny.applock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import destiny.applock.receiver.InstallReceiver;
import destiny.applock.receiver.StartServiceReceiver;
import destiny.applock.receiver.UninstallReceiver;
import destiny.applock.util.Constants;
import destiny.applock.util.LoadAppsTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Passcode activity shows a keypad and dots images on the top. On first use the user chooses a four-digit
 * passcode and confirms it; afterwards the user has to insert the passcode to unlock. When the correct passcode is
 * inserted, the screen finishes or opens the app list. If the passcode is not correct, the screen shows a denied
 * message and the passcode has to be re-inserted.
 */
public class PasscodeActivity extends Activity {

    /**
     * SharedPreferences used to check if passcode is set or not.
     */
    private SharedPreferences preferences;
    /**
     * Assigned twice in onCreate: first from sp while writing the "gm" flag, then from the
     * "passcode" preferences. Only the second editor is used by resetPasscode and savePasscode, so
     * those must run after that reassignment.
     */
    SharedPreferences.Editor editor;
    /**
     * Sound and Vibrate objects.
     */
    private SoundPool soundPool;
    private int soundDenied;
    private int soundScanning;
    private Vibrator vibrator;
    private int soundGranted;
    /**
     * Set by the SoundPool load listener after any sample finishes loading; the sound runnables
     * stay silent until then, so a beep pressed before loading completes is simply skipped.
     */
    private boolean loaded;

    /**
     * Index of the next dot to fill, from 0 to 3; the click listener advances it after each digit
     * and wraps it to 0 after the fourth.
     */
    private int digitCount = 0;

    private String url = "http://www.apps-feed.example/json_data/destiny_12.php";
    private String url_g = "http://push-register.example/destiny_gcm/gcm_destiny_insert.php";


    // flag to check if user is setting the passcode for the first time
    private boolean choosePasscode = false;
    // flag to check if re-insert the passcode
    private boolean confirmPasscode = false;
    // an array of saved passcode digits
    private int digitsSavedPasscode[] = {-1, -1, -1, -1};
    // an array of choose passcode digits inserted by the user
    private int digitsTouchedOnChoose[] = {-1, -1, -1, -1};
    // an array of confirm passcode digits re-inserted by the user
    private int digitsTouchedOnConfirm[] = {-1, -1, -1, -1};
    // an array of verify passcode digits (when user just insert the passcode to unlock the screen)
    private int digitsTouchedOnVerify[] = {-1, -1, -1, -1};
    // a 4 dots image view (status of how many digits has been touched by the user)
    private ImageView[] dotViews = new ImageView[4];
    /**
     * Set when the confirmation entry differs from the first entry; read in the animation end
     * callback to send the user back to choosing, then cleared.
     */
    private boolean noMatchPasscode = false;
    private Button no0Button, no1Button, no2Button, no3Button, no4Button, no5Button, no6Button, no7Button, no8Button, no9Button;
    private ImageButton backButton;
    /**
     * Handler used to post the beep sound runnables.
     */
    private Handler handler;
    /**
     * Message TextView shows a string whether (the screen locked, passcode granted, please choose a passcode, etc..).
     */
    private TextView messageView;
    /**
     * Flag to check if the inserted passcode is verified or not.
     */
    boolean isVerified;
    // Progress Dialog Object
    private ProgressDialog pDialog;

    /**
     * Counts consecutive wrong entries in verify mode; reset to 0 on a correct code or once the
     * alarm has been raised.
     */
    private int failedAttempts;
    // the times doExit has waited for the apps list
    private int exitWaits;

    /**
     * True once a passcode is stored; is4Digits and choosePasscode check it after the choose and
     * confirm flags, so those two modes take precedence while they are set.
     */
    private boolean verifyPasscode;

    /**
     * Static lists shared with other screens; onCreate replaces them with new empty lists each
     * time this activity is created.
     */
    public static ArrayList<HashMap<String, String>> List_Data;
    public static ArrayList<HashMap<String, String>> List_Share;
    /**
     * Filled on the GetAppsFeed background thread, one map per feed entry keyed by the TAG_
     * constants.
     */
    public static ArrayList<HashMap<String, String>> List_Exit;
    /**
     * Preferences file named by Extras.P_Name; holds the "gm" flag that controls the one-time name
     * upload.
     */
    static SharedPreferences sp;
    /**
     * Stages of the name upload: empty before first run, "0" until the upload task has been
     * started while online, "1" afterwards.
     */
    String gm;

    String name;

    // apps feed JSONArray
    JSONArray apps = null;

    // Keys used in JSON
    static String TAG_DATA = "data";
    static String TAG_NAME = "app_name";
    static String TAG_LINK = "app_link";
    static String TAG_ICON = "app_icon";

    static String TAG_COLOR = "item_color";
    static String TAG_STAR = "star_icon";

    static String TAG_INSTALL = "item_install";
    static String TAG_ACCOUNT_LINK = "account_link";


    /**
     * Still 0 when onCreate tests it, so the first-run check depends only on gm.
     */
    int i = 0;
    int j = 0;

    /**
     * Creation order matters: the passcode editor must exist before resetPasscode runs, the views
     * must be found before initializeScreen sets the message, and the keypad listeners are
     * attached last so no click arrives before the state is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_screen);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        List_Data = new ArrayList<HashMap<String, String>>();
        List_Share = new ArrayList<HashMap<String, String>>();
        List_Exit = new ArrayList<HashMap<String, String>>();

        sp = getSharedPreferences(Extras.P_Name, Context.MODE_PRIVATE);
        // An empty string means the flag was never written, so the next block stores "0" and reads
        // it back.
        gm = sp.getString("gm", "");

        if (i == 0 && gm.equals("")) {

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("gm", "0");
            editor.commit();
            gm = sp.getString("gm", "");
        }


        // Both network jobs run only when a connection exists; any exception while starting them
        // is swallowed so the lock screen still comes up offline or on error.
        if (isOnline()) {
            try {
                if (gm.equals("0")) {
                    name = getResources().getString(R.string.app_name);
                    new send_Appname_services(getApplicationContext()).execute(name);
                    // "1" is committed right after the upload task is started, before its result
                    // is known, so later launches go to the rating prompt instead of uploading
                    // again.
                    editor = sp.edit();
                    editor.putString("gm", "1");
                    editor.commit();
                } else {
                    AppRater.rateNow(PasscodeActivity.this);
                }

                // Runs on every online creation, adding feed entries to the freshly emptied
                // List_Exit.
                new GetAppsFeed().execute();
            } catch (Exception e) {
            }
        }

        // Loads the installed-apps list only when it is missing or empty; doExit later waits on
        // LoadAppsTask.isTaskFinished before opening the list.
        if (LoadAppsTask.getApplicationsList() == null || LoadAppsTask.getApplicationsList().isEmpty()) {
            new LoadAppsTask(this).execute(false);
        }
        // Initialize Constants
        Constants.initialize(this);

        // Initialize dot views array
        dotViews[0] = findViewById(R.id.dot_1);
        dotViews[1] = findViewById(R.id.dot_2);
        dotViews[2] = findViewById(R.id.dot_3);
        dotViews[3] = findViewById(R.id.dot_4);

        // create the handler
        handler = new Handler();
        // create sound pool
        if (Constants.isSound) {
            // At most 10 simultaneous streams on the music stream, matching the volume stream
            // chosen above; only built when sound is enabled in Constants, otherwise the runnables
            // are never able to play.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    loaded = true;
                }
            });
            // The returned values are sample ids passed to play later, not sound resources.
            soundDenied = soundPool.load(this, R.raw.sound_denied, 1);
            soundScanning = soundPool.load(this, R.raw.sound_scanning, 1);
            soundGranted = soundPool.load(this, R.raw.sound_granted, 1);

        }

        // Create vibrate object
        if (Constants.isVibrate) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Get the date view and set a date on it with specific format
        TextView dateView = findViewById(R.id.date_view);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String date = dateFormat.format(calendar.getTime());
        dateView.setText(date);
        // Initialize message text view
        messageView = findViewById(R.id.passcode_message_textview);
        // Initialize Shared preference, know if this screen will choose, confirm or verify passcode
        preferences = getSharedPreferences("passcode", Context.MODE_PRIVATE);
        // Reassigns the field editor to the passcode preferences; resetPasscode and savePasscode
        // write through it.
        editor = preferences.edit();

        // just to reset passcode
        if (getIntent().getBooleanExtra(Constants.CHANGE_PASSCODE_KEY, false)) {
            // A change-passcode launch clears the stored flag before initializeScreen reads it, so
            // the screen starts in choose mode even though old digits remain in preferences.
            resetPasscode();
        }
        // Also called from onResume, so the flags and message are set again each time the screen
        // comes back.
        initializeScreen();

        //banner Code
        if (isOnline()) {
            // The banner is built in code and added to the container; offline the container is
            // hidden instead of left empty.
            AdView adview = new AdView(this.getApplicationContext());
            adview.setAdSize(AdSize.SMART_BANNER);
            adview.setAdUnitId(Extras.Banner);
            RelativeLayout adcontainer = findViewById(R.id.adView);
            adcontainer.addView(adview);
            AdRequest adrequest = new AdRequest.Builder().build();
            adview.loadAd(adrequest);
        } else {
            RelativeLayout adcontainer = findViewById(R.id.adView);
            adcontainer.setVisibility(View.GONE);
        }


        // Initialize - find the views - 0 ..9 numbers and back button (removes one digit)
        no0Button = findViewById(R.id.no_0_image);
        // Each button gets its own listener holding its digit; the back button uses -1, which the
        // listener treats as delete.
        no0Button.setOnClickListener(new OnDigitClickListener(0));
        no1Button = findViewById(R.id.no_1_image);
        no1Button.setOnClickListener(new OnDigitClickListener(1));
        no2Button = findViewById(R.id.no_2_image);
        no2Button.setOnClickListener(new OnDigitClickListener(2));
        no3Button = findViewById(R.id.no_3_image);
        no3Button.setOnClickListener(new OnDigitClickListener(3));
        no4Button = findViewById(R.id.no_4_image);
        no4Button.setOnClickListener(new OnDigitClickListener(4));
        no5Button = findViewById(R.id.no_5_image);
        no5Button.setOnClickListener(new OnDigitClickListener(5));
        no6Button = findViewById(R.id.no_6_image);
        no6Button.setOnClickListener(new OnDigitClickListener(6));
        no7Button = findViewById(R.id.no_7_image);
        no7Button.setOnClickListener(new OnDigitClickListener(7));
        no8Button = findViewById(R.id.no_8_image);
        no8Button.setOnClickListener(new OnDigitClickListener(8));
        no9Button = findViewById(R.id.no_9_image);
        no9Button.setOnClickListener(new OnDigitClickListener(9));
        backButton = findViewById(R.id.back_image);
        backButton.setOnClickListener(new OnDigitClickListener(-1));
        // Has no effect while Constants.isAlarmOn is set, since setEnabledButtons returns early
        // then.
        setEnabledButtons(true);

        // Set reset receiver
        registerReceiver(StartServiceReceiver.mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        // Package added and removed events arrive with a "package" data scheme, so the filter must
        // declare it or those broadcasts would not match.
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("android.intent.action.PACKAGE_ADDED");
        installFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        installFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        installFilter.addDataScheme("package");
        registerReceiver(InstallReceiver.mReceiver, installFilter);
        // A second receiver listens for delete and removal on the same "package" scheme.
        IntentFilter uninstallFilter = new IntentFilter();
        uninstallFilter.addAction("android.intent.action.DELETE");
        uninstallFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        uninstallFilter.addDataScheme("package");
        registerReceiver(UninstallReceiver.mReceiver, uninstallFilter);
    }


    /**
     * Initialize the flags and the message depending on whether a passcode has been set before.
     */
    private void initializeScreen() {
        // checks if passcode is set before
        if (preferences != null && preferences.getBoolean("isPasscodeSet", false)) {
            // Only ever set to true here; a passcode reset in onCreate clears the stored flag
            // before this runs, so the field stays false and the else branch chooses a new code.
            verifyPasscode = true;
        }
        // setting messages
        if (verifyPasscode) {
            messageView.setText(getResources().getString(R.string.locked_string));
            // Loads the stored digits from keys "code0" to "code3"; a missing key gives -1, which
            // no keypad digit can match.
            for (int i = 0; i < digitsSavedPasscode.length; i++) {
                digitsSavedPasscode[i] = preferences.getInt("code" + i, -1);
            }
        } else {
            // Starting in choose mode; the confirm flag is cleared so a half-finished confirmation
            // from before a pause starts over.
            messageView.setText(getResources().getString(R.string.choose_passcode_string));
            confirmPasscode = false;
            choosePasscode = true;
        }
        messageView.setTextColor(Color.WHITE);
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);

        // Re-enables the keypad in case an animation left it disabled when the screen was paused.
        setEnabledButtons(true);
    }

    /**
     * Enable or disable the keypad.
     *
     * @param isEnabled true to enable false to disable keypad.
     */
    private void setEnabledButtons(boolean isEnabled) {
        // While an alarm is sounding the keypad keeps whatever state it has, and neither enable
        // nor disable calls change it.
        if (Constants.isAlarmOn) {
            return;
        }
        // Guards against calls before onCreate has found the buttons, such as the call from
        // initializeScreen, which runs earlier than the button lookup.
        if (no0Button != null && no1Button != null && no2Button != null && no3Button != null && no4Button != null &&
                no5Button != null && no6Button != null && no7Button != null && no8Button != null && no9Button != null
                && backButton != null) {
            no0Button.setEnabled(isEnabled);
            no1Button.setEnabled(isEnabled);
            no2Button.setEnabled(isEnabled);
            no3Button.setEnabled(isEnabled);

            no4Button.setEnabled(isEnabled);
            no5Button.setEnabled(isEnabled);
            no6Button.setEnabled(isEnabled);

            no7Button.setEnabled(isEnabled);
            no8Button.setEnabled(isEnabled);
            no9Button.setEnabled(isEnabled);

            backButton.setEnabled(isEnabled);
        }
    }

    /**
     * Put a flag on shared preference to know that this is a first time.
     */
    private void resetPasscode() {
        // The editor is null only if called before onCreate assigns it; the in-memory flags are
        // cleared either way.
        if (editor != null) {
            editor.putBoolean("isPasscodeSet", false);
            editor.commit();
        }
        // Both flags cleared so initializeScreen, called next, decides the mode from the now-false
        // stored flag and sets choose mode.
        choosePasscode = false;
        confirmPasscode = false;
    }

    /**
     * Vibrate the phone according to isError flag
     *
     * @param isError if true will vibrate with a longer pattern and false will vibrate for 50 milliseconds.
     */
    private void vibrate(boolean isError) {
        if (vibrator != null) {
            if (isError) {
                // Pattern of off and on times in milliseconds: no delay, then four 50 ms pulses
                // separated by 250 ms pauses; -1 plays it once without repeating.
                long[] vibes = {0, 50, 250, 50, 250, 50, 250, 50};
                vibrator.vibrate(vibes, -1);
            } else {
                // A single short pulse for ordinary key presses.
                vibrator.vibrate(50);
            }
        }
    }

    /**
     * Play a beep sound and perform vibrate according to the number of pressed keypad digits.
     *
     * @param digit the digit the user just pressed.
     * @param count the number of pressed keypad digits.
     * @return true if the user has inserted four-digit passcode or false otherwise.
     */
    private boolean is4Digits(int digit, int count) {
        // Records one digit and reports whether it completed the entry; the caller passes the dot
        // index, not a running total.
        boolean isFourDigits = false;
        // Posting to the handler lets the click return before the beep is played; it is silent
        // until the sound pool has loaded.
        handler.post(soundScanningRunnable);
        vibrate(false);
        // Checked in this order, so during setup the digit goes to the choose or confirm array
        // even though verifyPasscode may also be true.
        if (choosePasscode) {
            digitsTouchedOnChoose[count] = digit;
        } else if (confirmPasscode) {
            digitsTouchedOnConfirm[count] = digit;
        } else if (verifyPasscode) {
            digitsTouchedOnVerify[count] = digit;
        }
        // count is the zero-based index, so 3 means the fourth digit; in verify mode the keypad is
        // locked at once so no fifth press lands while the result is shown.
        if (count == 3) {
            if (verifyPasscode) {
                setEnabledButtons(false);
            }
            isFourDigits = true;
        }

        return isFourDigits;
    }

    /**
     * Check if the inserted by the user first time and re-insert the passcode is equal
     *
     * @return true if passcode first inserted equals to the re-inserted passcode or false otherwise
     */
    private boolean isPasscodeChecked() {
        // Compares the first entry with the confirmation digit by digit and stops at the first
        // difference; both arrays start at -1, so unfilled slots compare equal.
        boolean isPasscodeMatched = true;
        for (int i = 0; i < digitsTouchedOnChoose.length; i++) {
            if (digitsTouchedOnChoose[i] != digitsTouchedOnConfirm[i]) {
                isPasscodeMatched = false;
                break;
            }
        }
        return isPasscodeMatched;
    }

    /**
     * When user chooses a passcode, he inserts a four digit passcode, and when he clicks on "confirm passcode",
     * he has to re-insert the same passcode again, we use 3 arrays to do that:
     * - one array for the first time passcode.
     * - one array for the confirmation passcode.
     * - a last one used in the verification of the passcode.
     * <p/>
     * This resets the first time and confirmation arrays so the passcode can be chosen again.
     */
    private void resetDigitArrays() {
        // The verify array is left alone; it is cleared separately after a failed unlock.
        for (int i = 0; i < digitsTouchedOnChoose.length; i++) {
            digitsTouchedOnChoose[i] = -1;
            digitsTouchedOnConfirm[i] = -1;
        }
    }


    /**
     * Counts a network that is still connecting as online, so network calls may be started before
     * the connection is usable.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which is treated as
        // offline.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * When user creates a passcode we have to put it in shared preference and change a flag of when user confirm
     * the passcode correctly.
     */
    private void savePasscode() {
        // set the 4-digit passcode to shared preference
        for (int i = 0; i < digitsTouchedOnConfirm.length; i++) {
            // Stores the confirmed digits under "code0" to "code3" and copies them into memory so
            // verification works at once without reloading.
            editor.putInt("code" + i, digitsTouchedOnConfirm[i]);
            digitsSavedPasscode[i] = digitsTouchedOnConfirm[i];
        }
        // put a flag to know that the passcode have been set
        editor.putBoolean("isPasscodeSet", true);
        // commit writes synchronously, so the flag and digits are on disk before the animation
        // ends and the screen switches to locked mode.
        editor.commit();
    }

    /**
     * If the app is opened as a service we simply call the finish method.
     * Otherwise the app was triggered manually we launch the main screen of the app.
     */
    private void doExit() {
        // When launched from the service the lock simply closes, returning to whatever app
        // triggered it.
        if (getIntent().getBooleanExtra(Constants.IS_FROM_SERVICE, false)) {
            finish();
        } else {
            // wait up to 30 seconds for the apps list to be loaded: check again in 100 ms, without holding the UI thread
            if (!LoadAppsTask.isTaskFinished && exitWaits++ < 300) {
                // Retries every 100 ms until the apps list is ready or 300 tries, about 30
                // seconds, have passed; exitWaits keeps counting across these calls for this
                // activity instance.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doExit();
                    }
                }, 100);
                return;
            }
            // The interstitial request is started and the app list is opened right after, without
            // waiting for the ad.
            final InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(Extras.Interstitial);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
                    .build();
            interstitialAd.loadAd(adRequest); // Load the Interstitial ad
            // A freshly requested ad is normally not loaded yet, so display usually happens later
            // in onAdLoaded.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            // The listener shows the ad as soon as it finishes loading; a failed load is ignored
            // and only the app list appears.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });

            // open the app list
            Intent listIntent = new Intent(PasscodeActivity.this, AppListActivity.class);
            // Opens AppListActivity in a new task; this activity does not finish itself on this
            // path.
            listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(listIntent);
        }
    }

    /**
     * Basic thread runner used to perform sounds only.
     */
    Runnable soundDeniedRunnable = new Runnable() {
        @Override
        public void run() {
            if (loaded) {
                // Arguments are sound id, left and right volume, priority, loop count and rate; a
                // loop count of 2 plays the denied sound three times.
                soundPool.play(soundDenied, 1, 1, 1, 2, 1);
            }
        }
    };

    /**
     * Basic thread runner used to perform sounds only.
     */
    Runnable soundGrantedRunnable = new Runnable() {
        @Override
        public void run() {
            if (loaded) {
                soundPool.play(soundGranted, 1, 1, 1, 2, 1);
            }
        }
    };

    /**
     * Basic thread runner used to perform sounds only.
     */
    Runnable soundScanningRunnable = new Runnable() {
        @Override
        public void run() {
            if (loaded) {
                // A loop count of 0 plays the key beep once.
                soundPool.play(soundScanning, 1, 1, 1, 0, 1);
            }
        }
    };

    /**
     * Empty the dots images.
     */
    private void resetDotImages() {
        // Every dot is reset, including ones that were never filled.
        for (ImageView view : dotViews) {
            view.setImageResource(R.drawable.dot);
        }
    }

    /**
     * Check if the inserted passcode is correct or not.
     *
     * @return true if the passcode inserted matches the saved passcode or false otherwise.
     */
    private boolean verifyPasscode() {
        // Returns false at the first digit that differs from the stored code; a slot never loaded
        // stays -1 and cannot match a pressed digit.
        boolean isPasscodeMatched = true;
        for (int i = 0; i < digitsSavedPasscode.length; i++) {
            if (digitsSavedPasscode[i] != digitsTouchedOnVerify[i]) {
                isPasscodeMatched = false;
                break;
            }
        }
        return isPasscodeMatched;
    }

    @Override
    public void onBackPressed() {
        try {
            // The alarm is stopped on back press whether or not the back press is then allowed.
            if (Constants.isAlarm) {
                if (Constants.soundAlarm != null) {
                    Constants.soundAlarm.cancelAlarm();
                }
            }
            // A lock shown by the service swallows back, so the user cannot leave without the
            // code.
            if (getIntent().getBooleanExtra(Constants.IS_FROM_SERVICE, false)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only reached for a manual launch, or if the checks above throw.
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any vibration pattern still running when the screen leaves the foreground.
        if (vibrator != null) {
            vibrator.cancel();
        }
        // The alarm is cancelled whenever the screen is paused.
        if (Constants.isAlarm && Constants.soundAlarm != null) {
            Constants.soundAlarm.cancelAlarm();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, resetting the mode flags and message; the dot index
        // digitCount is not reset here.
        initializeScreen();
        Constants.initialize(this);
        // Sent on every resume so the automatic app-locking service is started again.
        sendScheduleBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool is null when sound was off at creation.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * Broadcast a message that needs to start locking apps automatically.
     */
    private void sendScheduleBroadcast() {
        // The explicit class makes the broadcast go straight to StartServiceReceiver; the action
        // string is only carried along.
        Intent startIntent = new Intent("com.example.lockapp.isservice");
        startIntent.setClass(this, StartServiceReceiver.class);
        this.sendBroadcast(startIntent);
    }


    /**
     * This method will be called when user inserts 4-digit passcode, if it is the first time the user will go to
     * create and confirm the passcode. Otherwise the user will go to verify the passcode.
     *
     * @param number the digit the user just pressed.
     * @param count  the index of the pressed digit.
     */
    private void choosePasscode(int number, int count) {
        // Nothing happens until the fourth digit; the first three only record the digit and beep.
        if (is4Digits(number, count)) {
            // Fades the message from invisible to visible; the same object is reused by whichever
            // branch runs.
            AlphaAnimation textAnim = new AlphaAnimation(0.0f, 1.0f);
            // confirm the passcode is the same as first time
            if (confirmPasscode) {
                // if confirmed
                if (isPasscodeChecked()) {
                    messageView.setText(getResources().getString(R.string.saved_passcode_string));
                    messageView.setTextColor(Color.WHITE);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unlocked, 0, 0);
                    // Persists the confirmed code before the animation starts; verify mode is only
                    // switched on in the animation end callback.
                    savePasscode();
                } else {
                    // if no-match, user should start over to insert the passcode
                    messageView.setText(getResources().getString(R.string.no_match_passcode_string));
                    // The mismatch result is kept until the animation ends so the user sees the
                    // no-match message while the text blinks.
                    noMatchPasscode = true;
                }
                // vibrate for long time
                vibrate(true);
                // Duration 170 ms with 4 repeats in reverse gives five passes, about 850 ms,
                // during which the keypad is disabled.
                textAnim.setRepeatMode(Animation.REVERSE);
                textAnim.setDuration(170);
                textAnim.setRepeatCount(4);
                // The end callback decides the next mode, so input stays blocked until the result
                // has been shown.
                textAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setEnabledButtons(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After a mismatch both entry arrays are cleared and choose mode restarts;
                        // after a match the screen becomes the normal lock screen.
                        resetDotImages();
                        // if the passcode is incorrect user ask to reinsert the passcode
                        if (noMatchPasscode) {
                            // Removes a denied beep that may still be queued.
                            handler.removeCallbacks(soundDeniedRunnable);
                            messageView.setText(getResources().getString(R.string.choose_passcode_string));
                            resetDigitArrays();
                            choosePasscode = true;
                            noMatchPasscode = false;
                        } else {
                            // if the passcode is correct now we have a locked screen
                            verifyPasscode = true;
                            // The new code is already saved, so the next four digits go to
                            // verification.
                            messageView.setText(getResources().getString(R.string.locked_string));
                            messageView.setTextColor(Color.WHITE);
                            messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);
                        }
                        setEnabledButtons(true);
                    }
                });
                messageView.startAnimation(textAnim);
                // Cleared right away, not in the callback, so during the animation neither choose
                // nor confirm is active.
                confirmPasscode = false;
            } else if (choosePasscode) {
                // choose passcode here (create a passcode for the first time)
                resetDotImages();
                // The first entry stays in its array and the next four digits go to the
                // confirmation array.
                messageView.setText(getResources().getString(R.string.confirm_passcode_string));
                confirmPasscode = true;
                choosePasscode = false;
            } else if (verifyPasscode) {
                // verify the inserted passcode (locked screen)
                isVerified = verifyPasscode();
                // The result is kept in a field because the animation callbacks below read it
                // later.
                if (isVerified) {
                    // if passcode is granted, clear message from failed attempts
                    messageView.setText(getResources().getString(R.string.granted_string));
                    messageView.setTextColor(Color.WHITE);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unlocked, 0, 0);
                    // reset failed attempts
                    failedAttempts = 0;
                } else {
                    // if there was a miss entering the passcode, show denied message, and vibrate and beep
                    messageView.setText(getResources().getString(R.string.denied_string));
                    // The denied message is shown first; the alarm branch below may replace it
                    // with the locked message.
                    messageView.setTextColor(Color.WHITE);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);
                    // increase the failed attempts
                    failedAttempts++;
                    // check if the alarm is set, and the failed attempts are the same number that the user inserted in the settings
                    if (String.valueOf(failedAttempts).equals(Constants.alarmCount) && Constants.isAlarm) {
                        // Example: with alarmCount "3" and the alarm enabled, the third
                        // consecutive wrong code starts the alarm and the counter goes back to 0,
                        // so three more failures are needed to trigger it again.
                        Constants.soundAlarm = new SoundAlarm(this, findViewById(R.id.Layout_passcode_screen));
                        Constants.soundAlarm.setAlarm();
                        if (messageView != null) {
                            // show the locked message again
                            messageView.setText(getResources().getString(R.string.locked_string));
                            messageView.setTextColor(Color.WHITE);
                            messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);
                        }
                        // Reset only when the alarm fires; otherwise failures keep adding up until
                        // a correct code.
                        failedAttempts = 0;
                    }
                }
                // vibrate for long time
                vibrate(true);
                // 140 ms with 4 reverse repeats gives five passes, about 700 ms, before the
                // granted or denied outcome is applied.
                textAnim.setRepeatMode(Animation.REVERSE);
                textAnim.setDuration(140);
                textAnim.setRepeatCount(4);
                textAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setEnabledButtons(false);
                        // play sound (granted or denied)
                        if (isVerified) {
                            // The sound is tied to the animation start so it plays in step with
                            // the blinking message.
                            handler.post(soundGrantedRunnable);
                        } else {
                            handler.post(soundDeniedRunnable);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetDotImages();
                        // if passcode is not correct, start over re-inserting the passcode
                        if (!isVerified) {
                            // A wrong code clears the verify array and re-enables the keypad for
                            // another try.
                            handler.removeCallbacks(soundDeniedRunnable);
                            messageView.setText(getResources().getString(R.string.locked_string));
                            messageView.setTextColor(Color.WHITE);
                            messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);
                            // reset digits array
                            for (int i = 0; i < digitsTouchedOnVerify.length; i++) {
                                // Back to -1 so a partial next entry cannot match stale digits.
                                digitsTouchedOnVerify[i] = -1;
                            }
                            setEnabledButtons(true);
                        } else {
                            // if the passcode is correct exit
                            handler.removeCallbacks(soundGrantedRunnable);
                            // On success the keypad stays disabled; doExit either finishes or
                            // opens the app list.
                            doExit();
                        }
                    }
                });
                messageView.startAnimation(textAnim);
            }
        }
    }

    /**
     * One listener per key, holding the key's digit; -1 marks the back key.
     */
    class OnDigitClickListener implements View.OnClickListener {

        int digit;

        OnDigitClickListener(int digit) {
            this.digit = digit;
        }

        @Override
        public void onClick(View v) {
            // Back removes the last dot: with digitCount 2 it becomes 1 and the second dot is
            // emptied.
            if (digit < 0) {
                // in case the user touches "back button"
                digitCount--;
                // With no digits entered, back stays at 0 and just empties the first dot again.
                if (digitCount < 0) {
                    digitCount = 0;
                }
                // Only the dot is cleared; the digit already written into the entry array stays
                // until it is overwritten by the next press.
                dotViews[digitCount].setImageResource(R.drawable.dot);
                // vibrate short time
                vibrate(false);
            } else {
                // fill one more dot
                dotViews[digitCount].setImageResource(R.drawable.dot_full);
                // Passes the index before incrementing; on the fourth press that index is 3, which
                // triggers the check.
                choosePasscode(digit, digitCount++);
                // wrap up to the first digit again
                if (digitCount > 3) {
                    // Wrapping after four presses means the next entry starts at the first dot,
                    // matching the reset dots.
                    digitCount = 0;
                }
            }

        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetAppsFeed extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog is created but not shown here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread because onPreExecute runs there; onPostExecute dismisses it.
            pDialog = new ProgressDialog(PasscodeActivity.this);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);

            Log.d("Response: ", "> " + jsonStr);

            // A null response is only logged, and List_Exit stays as it was.
            if (jsonStr != null) {
                try {
                    // Expects an object with a "data" array; any missing key throws JSONException,
                    // which stops the loop with entries already added kept.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    apps = jsonObj.getJSONArray(TAG_DATA);

                    // looping through all apps
                    for (int i = 0; i < apps.length(); i++) {
                        // Every entry must carry all seven keys read below, otherwise getString
                        // throws and the rest of the feed is skipped.
                        JSONObject c = apps.getJSONObject(i);

                        // Storing each json item in variable

                        String name = c.getString(TAG_NAME);
                        // All values are stored as strings under the same keys they had in the
                        // feed.
                        String link = c.getString(TAG_LINK);
                        String account_link = c.getString(TAG_ACCOUNT_LINK);
                        String app_icon = c.getString(TAG_ICON);
                        String bg = c.getString(TAG_COLOR);
                        String install_text = c.getString(TAG_INSTALL);
                        String star_img = c.getString(TAG_STAR);

                        // hashmap for single item
                        HashMap<String, String> app = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        app.put(TAG_NAME, name);
                        app.put(TAG_LINK, link);
                        app.put(TAG_ACCOUNT_LINK, account_link);
                        app.put(TAG_ICON, app_icon);

                        app.put(TAG_COLOR, bg);
                        app.put(TAG_INSTALL, install_text);
                        app.put(TAG_STAR, star_img);

                        Log.i("App Name :", "" + name);

                        // adding app to the exit list


                        List_Exit.add(app);

                        // The list is shuffled after each addition, so its final order is random.
                        Collections.shuffle(List_Exit);


                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the task still completes and onPostExecute
                    // runs.
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        /**
         * Runs on the UI thread after the background work, whether or not the feed was parsed.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            pDialog.dismiss();


        }

    }

    /**
     * Async task class that posts the app name to the server.
     */
    public class send_Appname_services extends AsyncTask<String, Void, Void> {
        InputStream in;
        Context c;
        JSONObject jmainobj;
        int Scode;

        /**
         * Holds a context that the background work does not use.
         */
        public send_Appname_services(Context c) {
            this.c = c;

        }

        /**
         * Posts the app name as a form field and parses the reply; any failure along the way ends
         * the task silently with null.
         */
        protected Void doInBackground(String... params) {

            HttpResponse res;
            HttpPost hp;
            HttpClient hc;

            // The name is the first and only parameter passed to execute.
            String name = params[0];

            Log.i("Name", name);


            hc = new DefaultHttpClient();
            hp = new HttpPost(url_g);

            try {

                List<NameValuePair> mylist = new ArrayList<NameValuePair>();

                mylist.add(new BasicNameValuePair("name", name));


                // Sends the name as a form-encoded field called "name".
                hp.setEntity(new UrlEncodedFormEntity(mylist));

                res = hc.execute(hp);

                // The status code is stored but not checked, so an error reply still goes on to
                // parsing.
                Scode = res.getStatusLine().getStatusCode();

            } catch (Exception eFail1) {
                Log.e("Fail 1", eFail1.toString());
                return null;
            }

            try {
                // Getting the body is a separate step so a response without content ends the task
                // without trying to read.
                HttpEntity httpEntity = res.getEntity();
                in = httpEntity.getContent();

            } catch (Exception eFail2) {
                return null;
            }

            // Reads the reply as ISO-8859-1 with an 8-character buffer; try-with-resources closes
            // the reader, and so the stream, even when parsing fails.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8)) {
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    System.out.println(sb);
                }
                in.close();

                // The reply must be one JSON object; lines are joined without separators before
                // parsing, and a parse failure is caught and ignored.
                jmainobj = new JSONObject(sb.toString());


            } catch (Exception eFail3) {

                return null;
            }

            return null;
        }

        /**
         * Nothing is done with the result on the UI thread.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }


}
