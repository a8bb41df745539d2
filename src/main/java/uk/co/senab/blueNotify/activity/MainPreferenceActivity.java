package uk.co.senab.blueNotify.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import uk.co.senab.blueNotify.R;

/**
 * The settings screen, written from its callers (the contacts sync notification opens it; RemoveContactsTask,
 * DeleteCacheTask and CheckRegistrationTask are its tasks). It holds the contacts sync settings so far.
 */
public class MainPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		findPreference("pref_remove_contacts").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new RemoveContactsTask(MainPreferenceActivity.this, MainPreferenceActivity.this).execute();
				return true;
			}
		});
	}
}
