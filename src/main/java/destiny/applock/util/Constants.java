/*
 * Holds app settings as static fields loaded from the default SharedPreferences, along with the
 * keys they are stored under. initialize must run first: it creates prefs and the shared editor
 * and loads lockedPackages, which LaunchableAppInfo reads when drawing rows and commitChanges
 * writes back.
 */
package destiny.applock.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import destiny.applock.SoundAlarm;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class Constants {
	public static SharedPreferences prefs;
	/**
	 * One editor shared by all writers; its edits stay pending until commitChanges commits them.
	 */
	public static SharedPreferences.Editor editor;
	public static SoundAlarm soundAlarm;
	public static Set<String> lockedPackages;
	public static boolean isPreventUninstall;
	public static boolean isVibrate;
	public static boolean isSound;
	public static boolean isAlarm;
	public static boolean isAlarmOn;
	public static String alarmCount;
	public static int lockTimeout;
	public static final int INTERVAL = 300;
	public static final String IS_FROM_SERVICE = "com.example.lockapp.isservice";
	public static final String SCHEDULE_BROADCAST = "com.example.lockapp.receiver";

	public static final String PREVENT_UNINSTALL_KEY = "prevent_uninstall_checkbox_keypad";
	public static final String VIBRATE_KEY = "vibrate_checkbox_keypad";
	public static final String SOUND_KEY = "sound_checkbox_keypad";
	public static final String ALARM_KEY = "alarm_checkbox_keypad";
	public static final String ALARM_COUNT_KEY = "alarm_count_index_keypad";
	public static final String LOCKED_PACKAGES_SET = "locked_packages_set";
	public static final String CHANGE_PASSCODE_KEY = "change_passcode";
	public static final String LOCK_TIMEOUT_KEY = "lock_timeout_index";

	public static void initialize(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
		// The timeout is stored as a string with default "30"; a non-numeric stored value makes
		// parseInt throw NumberFormatException.
		lockTimeout = Integer.parseInt(prefs.getString(LOCK_TIMEOUT_KEY, "30"));
		isPreventUninstall = prefs.getBoolean(PREVENT_UNINSTALL_KEY, true);
		isVibrate = prefs.getBoolean(VIBRATE_KEY, true);
		isSound = prefs.getBoolean(SOUND_KEY, true);
		isAlarm = prefs.getBoolean(ALARM_KEY, true);
		alarmCount = prefs.getString(ALARM_COUNT_KEY, "3");
		lockedPackages = getLockedPackages(prefs);

	}

	/**
	 * Writes only lockedPackages and commits synchronously on the calling thread; it throws if
	 * initialize has not yet set editor.
	 */
	public static void commitChanges() {
		editor.putStringSet(LOCKED_PACKAGES_SET, lockedPackages);
		editor.commit();
	}

	/**
	 * Returns a copy because the set from getStringSet must not be modified; a missing key gives
	 * an empty set.
	 */
	public static Set<String> getLockedPackages(final SharedPreferences prefs) {
		return new HashSet<String>(prefs.getStringSet(LOCKED_PACKAGES_SET,
				new HashSet<String>()));
	}

	/**
	 * Takes the segment after the first "com.", so "com.abc.lock" gives "abc"; substring throws if
	 * no dot follows that segment.
	 */
	public static String getPubName(Context context) {
		String pkgName = context.getPackageName();
		pkgName=pkgName.substring(pkgName.indexOf("com.")+"com.".length());
		pkgName=pkgName.substring(0,pkgName.indexOf("."));
		return pkgName;
	}
}
