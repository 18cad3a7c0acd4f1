/*
 * Inflates the preference screen from R.xml.settings. Each change is stored in the default shared
 * preferences, which Constants.initialize reads.
 */
package destiny.applock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that Constants.initialize reads, and the entry that changes the passcode.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
