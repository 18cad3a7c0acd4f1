/*
 * Lists launcher activities off the UI thread, sorts them by display name, then splits them into
 * recommended apps and all others. An app is recommended when it matches fixed label and package
 * lists. doInBackground builds one combined list with Header rows in instance fields.
 * onPostExecute then copies it on the UI thread into static lists shared by all callers and
 * notifies listObservers. A toast reports when nothing was loaded.
 */
package destiny.applock.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.AsyncTask;
import android.widget.Toast;

import destiny.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadAppsTask extends AsyncTask<Boolean, Boolean, Boolean> {

	/**
	 * Shared across tasks; the getters create these lazily, and onPostExecute refills them in
	 * place without ever replacing them.
	 */
	private static ArrayList<Item> applicationsList;
	private static ArrayList<LaunchableAppInfo> recommendedApplications;
	private final Context context;
    /**
     * Parallel to RECOMMENDED_APPS_PACKAGE_NAME: loadApps matches an app to slot i by the label or
     * the package at the same index, so both lists must stay in the same order.
     */
    private static final ArrayList<String>  RECOMMENDED_APPS_LABELS =
    new ArrayList<String>();
    private static  final ArrayList<String>  RECOMMENDED_APPS_PACKAGE_NAME=
    new ArrayList<String>();
    /**
     * Set true in the background once loadApps returns, before onPostExecute refills the shared
     * lists, so it does not mean the lists are filled yet.
     */
    public static Boolean isTaskFinished;
    /**
     * Told on the UI thread each time a load has refilled the lists, so that adapters showing them refresh.
     */
    public static final DataSetObservable listObservers = new DataSetObservable();
    /**
     * Hand-off from the background thread to onPostExecute; these stay null until loadApps has
     * run.
     */
    private ArrayList<Item> loadedApplications;
    private ArrayList<LaunchableAppInfo> loadedRecommended;


    static  {
        RECOMMENDED_APPS_LABELS.add("Gallery");
        RECOMMENDED_APPS_LABELS.add("Internet");
        RECOMMENDED_APPS_LABELS.add("Messaging");
        RECOMMENDED_APPS_LABELS.add("Mobile Hotspot");
        RECOMMENDED_APPS_LABELS.add("Phone");
        RECOMMENDED_APPS_LABELS.add("Photos");
        RECOMMENDED_APPS_LABELS.add("Play Store");
        RECOMMENDED_APPS_LABELS.add("Settings");

        RECOMMENDED_APPS_PACKAGE_NAME.add("com.sec.android.gallery3d");
        RECOMMENDED_APPS_PACKAGE_NAME.add("com.sec.android.sbrowser");
        RECOMMENDED_APPS_PACKAGE_NAME.add("com.android.mms");
        RECOMMENDED_APPS_PACKAGE_NAME.add("com.android.settings");
        RECOMMENDED_APPS_PACKAGE_NAME.add("com.android.contacts");
        RECOMMENDED_APPS_PACKAGE_NAME.add("com.android.plus");
        RECOMMENDED_APPS_PACKAGE_NAME.add("com.android.vending");
        RECOMMENDED_APPS_PACKAGE_NAME.add("com.android.settings");
        isTaskFinished = false;
        }

	public LoadAppsTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
        boolean isLoaded = loadApps();
        isTaskFinished = true;
        return isLoaded;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Calling the getter first creates the list if nobody has yet, and clearing then filling
		// keeps every held reference valid. Observers are told only after both lists are complete.
		getApplicationsList().clear();
		applicationsList.addAll(loadedApplications);
		getRecommendedApplications().clear();
		recommendedApplications.addAll(loadedRecommended);
		listObservers.notifyChanged();
		// result is false only when the combined list is empty.
		if (!result)
			Toast.makeText(context, "Apps could not be loaded!",
					Toast.LENGTH_SHORT).show();
	}

	public static ArrayList<Item> getApplicationsList() {
		if (applicationsList == null) {
			applicationsList = new ArrayList<Item>();
		}
		return applicationsList;
	}

	public static ArrayList<LaunchableAppInfo> getRecommendedApplications() {
		if (recommendedApplications == null) {
			recommendedApplications = new ArrayList<LaunchableAppInfo>();
		}

		return recommendedApplications;
	}

	private boolean loadApps() {
		boolean result = false;
		PackageManager packManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> availableActivities = packManager
				.queryIntentActivities(mainIntent, 0);
		// Sorting by display name before splitting keeps both the recommended and the other apps
		// in alphabetical order.
		Collections.sort(availableActivities,
				new ResolveInfo.DisplayNameComparator(packManager));
		// These locals shadow the shared lists: they are filled here, off the UI thread, and
		// onPostExecute copies them into the shared lists on the UI thread. Those are cleared instead
		// of replaced, so references already handed out see the new contents.
		ArrayList<Item> applicationsList = new ArrayList<Item>(availableActivities.size());
		ArrayList<LaunchableAppInfo> recommendedApplications = new ArrayList<LaunchableAppInfo>();
		loadedApplications = applicationsList;
		loadedRecommended = recommendedApplications;
		if (availableActivities != null) {
			for (ResolveInfo ri : availableActivities) {
				LaunchableAppInfo application = new LaunchableAppInfo(
						new ComponentName(
								ri.activityInfo.applicationInfo.packageName,
								ri.activityInfo.name));
				application.label = ri.loadLabel(packManager);
				application.icon = ri.loadIcon(packManager);
				application.packageName = ri.activityInfo.applicationInfo.packageName;
				boolean isSystemApp = false;
				// Any app with the FLAG_SYSTEM bit set counts as a system app.
				if (!((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
					isSystemApp = true;
				} else {
					isSystemApp = false;
				}
				if (!recommendedApplications.contains(application)) {
					// A match on either the label or the package name makes the app recommended;
					// it then goes only into the recommended list, not the main one.
					if(RECOMMENDED_APPS_LABELS.contains(application.label) || RECOMMENDED_APPS_PACKAGE_NAME.contains(application.packageName)){
                        // Each slot picks the subtext: slots 3 and 7 get the settings string, slot
                        // 6 the play_store string, and the rest the system or installed label from
                        // getAppType.
                        if(application.label.equals( RECOMMENDED_APPS_LABELS.get(0)) ||
                            application.packageName.equals(RECOMMENDED_APPS_PACKAGE_NAME.get(0))) {
                            application.subtext = getAppType(isSystemApp);
                        }
						if (application.label.equals( RECOMMENDED_APPS_LABELS.get(1)) ||
                           application.packageName.equals(RECOMMENDED_APPS_PACKAGE_NAME.get(1))) {
							application.subtext = getAppType(isSystemApp);
						} 
							else if (application.label.equals(RECOMMENDED_APPS_LABELS.get(2)) ||
                                    application.packageName.equals(RECOMMENDED_APPS_PACKAGE_NAME.get(2))) {
							application.subtext = getAppType(isSystemApp);
						} else if (application.label.equals( RECOMMENDED_APPS_LABELS.get(3)) ||
                                application.packageName.equals(RECOMMENDED_APPS_PACKAGE_NAME.get(3))) {
							application.subtext = context
									.getResources().getString(
											R.string.settings);
						} else if (application.label.equals( RECOMMENDED_APPS_LABELS.get(4)) ||
                                application.packageName.equals(RECOMMENDED_APPS_PACKAGE_NAME.get(4))) {
							application.subtext = getAppType(isSystemApp);
						} else if (application.label.equals( RECOMMENDED_APPS_LABELS.get(5)) ||
                                application.packageName.equals(RECOMMENDED_APPS_PACKAGE_NAME.get(5))) {
							application.subtext = getAppType(isSystemApp);
						} else if (application.label.equals( RECOMMENDED_APPS_LABELS.get(6)) ||
                                application.packageName.equals(RECOMMENDED_APPS_PACKAGE_NAME.get(6))) {
							application.subtext = context.getResources().getString(R.string.play_store);
						} else if (application.label.equals( RECOMMENDED_APPS_LABELS.get(7)) ||
                                application.packageName.equals(RECOMMENDED_APPS_PACKAGE_NAME.get(7))) {
							application.subtext = context
									.getResources().getString(
											R.string.settings);
						}
						recommendedApplications.add(application);
					}else{
						// This app's own package is left out of the main list.
						if (!(application.packageName).equals(context.getPackageName())) {
							application.subtext = getAppType(isSystemApp);
							applicationsList.add(application);
						}	


					}

				} else {
					if (!(application.packageName).equals(context.getPackageName())) {
						application.subtext = getAppType(isSystemApp);
						applicationsList.add(application);
					}
				}

			}

		}

		// Final layout with 2 recommended and 5 other apps: index 0 holds the recommended header,
		// 1–2 the recommended apps, 3 (size 2 + 1) the apps header and 4–8 the others, 9 rows in
		// all. With no recommended apps, neither header is added.
		if (!recommendedApplications.isEmpty()) {			
			applicationsList.add(
					0,
					new Header(context.getResources().getString(
							R.string.recommended)));			
			applicationsList.addAll(1, recommendedApplications);
			applicationsList.add(
					recommendedApplications.size() + 1,
					new Header(context.getResources().getString(
							R.string.apps)));
		}
		// True when at least one row exists, recommended or not.
		if (!applicationsList.isEmpty()) {
			result = true;
		}
		return result;
	}

	/**
	 * Picks the system-app or installed-app string from the FLAG_SYSTEM result.
	 */
	private String getAppType(boolean isSystemApp) {

		return isSystemApp ? context.getResources().getString(R.string.system_app)
				: context.getResources().getString(R.string.installed_app);
	}
}
