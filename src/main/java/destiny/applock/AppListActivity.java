/*
 * Shows the shared app list that LoadAppsTask fills and lets the user lock or unlock each app. The
 * adapter wraps LoadAppsTask.getApplicationsList() itself, so when a later load refills that list,
 * the observer registered in onCreate only has to call notifyDataSetChanged. onDestroy unregisters
 * the observer so the static observable keeps no finished activity. A tap on an app row toggles
 * its package in Constants.lockedPackages, saves the set and redraws, so the row shows its new
 * lock state.
 */
package destiny.applock;

import android.app.ListActivity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import destiny.applock.util.Constants;
import destiny.applock.util.Item;
import destiny.applock.util.LaunchableAppInfo;
import destiny.applock.util.LoadAppsTask;

/**
 * Lists the apps that LoadAppsTask loaded; tapping an app locks or unlocks its package.
 */
public class AppListActivity extends ListActivity {
    private CustomListViewAdapter adapter;
    // shows the apps that a later load has put in the list
    private final DataSetObserver reload = new DataSetObserver() {
        @Override
        public void onChanged() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CustomListViewAdapter(this, LoadAppsTask.getApplicationsList());
        setListAdapter(adapter);
        LoadAppsTask.listObservers.registerObserver(reload);
    }

    @Override
    protected void onDestroy() {
        LoadAppsTask.listObservers.unregisterObserver(reload);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Item item = adapter.getItem(position);
        // headers do nothing
        if (item instanceof LaunchableAppInfo) {
            String packageName = ((LaunchableAppInfo) item).packageName;
            // remove returns false when the package was not locked, so one tap unlocks a locked
            // package and locks an unlocked one.
            if (!Constants.lockedPackages.remove(packageName)) {
                Constants.lockedPackages.add(packageName);
            }
            // Saves the set; reloading with Constants.initialize gives back the same packages, as
            // AppListTest checks after each tap.
            Constants.commitChanges();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item carries its own Intent, so selecting it starts SettingsActivity with no menu
        // handler here.
        menu.add(R.string.settings).setIntent(new Intent(this, SettingsActivity.class));
        return super.onCreateOptionsMenu(menu);
    }
}
