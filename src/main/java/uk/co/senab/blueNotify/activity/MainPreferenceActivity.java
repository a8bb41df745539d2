package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import uk.co.senab.blueNotify.R;

/**
 * The settings of the active account (R.xml.preferences, in the account's preferences), and the actions of its
 * tasks: check the push server (push can be chosen as the refresh type only while it takes devices), clear the
 * image cache, remove the synced contacts.
 */
public class MainPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener {

	boolean c2dmRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account2 account = AccountManager2.getActiveAccount(this);
		if (account != null) {
			// Each account keeps its settings in a preferences file named by its user id; with no
			// active account the default file is used.
			getPreferenceManager().setSharedPreferencesName(account.getUserId());
		}
		addPreferencesFromResource(R.xml.preferences);
		for (String key : new String[] { "check_c2dm", "delete_cache", "pref_remove_contacts" }) {
			// These keys must exist in R.xml.preferences, or findPreference returns null and this
			// line throws.
			findPreference(key).setOnPreferenceClickListener(this);
		}
		findPreference("pref_refresh_type").setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if ("check_c2dm".equals(key)) {
			new CheckRegistrationTask(this, this).execute();
		} else if ("delete_cache".equals(key)) {
			new DeleteCacheTask(this, this).execute();
		} else {
			// Any other key is pref_remove_contacts, the only other one given this listener.
			new RemoveContactsTask(this, this).execute();
		}
		return true;
	}

	/** Push is set by its registration, which a login asks for. */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ("c2dm".equals(newValue)) {
			startActivity(new Intent(this, LoginActivity.class).putExtra("c2dm", "true"));
		}
		// Returning false keeps the old value when c2dm is picked; every other value is saved.
		return !"c2dm".equals(newValue);
	}

	/** Offers push as a refresh type if CheckRegistrationTask found the push server taking devices. */
	final void enableC2dm() {
		ListPreference refreshType = (ListPreference) findPreference("pref_refresh_type");
		// Without a registration the lists without push are used, so push can't be picked.
		refreshType.setEntries(c2dmRegistered ? R.array.refresh_type_labels_push : R.array.refresh_type_labels);
		refreshType.setEntryValues(c2dmRegistered ? R.array.refresh_type_values_push : R.array.refresh_type_values);
		findPreference("check_c2dm").setSummary(c2dmRegistered ? R.string.c2dm_check_summary : R.string.c2dm_check_unavailable);
	}
}
