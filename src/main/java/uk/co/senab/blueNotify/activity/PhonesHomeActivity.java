/*
 * Loads the account's home icons and its unread notification count from its database, using and
 * saving the default icons when the table is empty. An accounts entry is appended and everything
 * is shown in a grid; a tap opens that icon's screen. The stored cover photo URL shows at once.
 * Once the service is bound, PhonesHomeTask runs and can set a new cover through the static
 * showCoverPhoto.
 */
package uk.co.senab.blueNotify.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.friendcaster.account.Account2;

import greendroid.widget.AsyncImageView;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.HomeIcon;

/**
 * The dashboard on phones: the account's cover photo above a grid of the home icons; each icon opens its screen.
 */
public class PhonesHomeActivity extends FPlusActivity implements AdapterView.OnItemClickListener {

	int unreadCount;
	boolean darkTheme;
	List<HomeIcon> icons;
	private HomeIconAdapter adapter;

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.activity_home);
		// A theme name ending in _dark marks the dark theme.
		darkTheme = AppHelper.getColorTheme(this, account).endsWith("_dark");

		DatabaseHelper helper = DatabaseHelperManager.getHelper(this, account.getUserId());
		try {
			icons = HomeIcon.loadIcons(this, helper, true);
			// An empty table gets the default icons, saved so that later loads find them.
			if (icons.isEmpty()) {
				icons = HomeIcon.getDefaultIcons(this);
				HomeIcon.saveIcons(helper, icons);
			}
			unreadCount = FbNotification.getUnread(helper).size();
		} catch (SQLException e) {
			e.printStackTrace();
			// When loading failed before icons was set, the defaults are used but not saved.
			if (icons == null) {
				icons = HomeIcon.getDefaultIcons(this);
			}
		} finally {
			DatabaseHelperManager.releaseHelperByName(this, account.getUserId());
		}
		// Added after the load and save, so this entry is shown but not stored by this screen.
		icons.add(new HomeIcon(getString(R.string.accounts), 910));

		adapter = new HomeIconAdapter(this, this, R.layout.activity_home_grid_item, icons);
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);

		// Null when no cover URL is stored, and then the view is left as it is.
		showCoverPhoto(account.getPreferences(this).getString("pref_cover_photo_url", null));
	}

	@Override
	protected final void onServiceBound() {
		// Waits for the bound service before running PhonesHomeTask.
		new PhonesHomeTask(this, this).execute(new Boolean[] { Boolean.TRUE });
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.getItem(position).open(this);
	}

	/** Shows the cover photo that PhonesHomeTask fetched. */
	static void showCoverPhoto(PhonesHomeActivity activity, String coverUrl) {
		// A static entry point that forwards to the private instance method.
		activity.showCoverPhoto(coverUrl);
	}

	private void showCoverPhoto(String coverUrl) {
		if (coverUrl != null) {
			((AsyncImageView) findViewById(R.id.cover_photo)).setUrl(coverUrl);
		}
	}
}
