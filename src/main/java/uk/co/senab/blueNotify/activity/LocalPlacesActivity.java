/*
 * Lets the user pick a nearby place and returns it as this activity's result. setupContent finds
 * the enabled network and GPS providers and a last known location. Once the service binds, places
 * are loaded if that location exists, and refreshing starts live updates on both providers, which
 * onPause removes again. Loaded places go to the list fragment, and a click finishes the activity
 * with the place's id, name and coordinates.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

import com.handmark.friendcaster.account.Account2;

import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.LocalPlacesListFragment;
import uk.co.senab.blueNotify.model.Place;

public class LocalPlacesActivity extends FPlusDialogFragmentActivity implements LocalPlacesListFragment.OnPlaceClickListener {

    LocalPlacesListFragment placesFragment;

	// Hands the loaded places to the list fragment, if it is attached
	void updatePlaces() {
		// Skips the handoff while the fragment is missing or not yet attached, so places loaded
		// before then are not shown by this call.
		if (placesFragment != null && placesFragment.isAdded()) {
			placesFragment.setPlaces(places);
		}
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
		// Start location updates
		startLocationUpdates();
	}

	public final void loadPlaces(final String afterCode) {
		// Each call runs a new task; onServiceBound calls it with null.
		new LocalPlacesTask(this, this).execute(new String[] { afterCode });
	}

	@Override
	protected final void initViews() {
        placesFragment = new LocalPlacesListFragment();

        getSupportFragmentManager()
        	.beginTransaction()
        	.add(R.id.content_pane, placesFragment)
        	.commitAllowingStateLoss();
	}


	private LocationManager locationManager;
	private LocationProvider networkProvider;
	private LocationProvider gpsProvider;

	/**
	 * Only enabled providers are stored. A disabled provider, or an exception thrown by the
	 * checks, leaves its field null, or as an earlier call set it, since nothing here resets the
	 * fields.
	 */
	private void initProviders() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
			}
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
		}

		// With neither provider available, the user is offered location settings; cancelling
		// finishes the activity.
		if (networkProvider == null && gpsProvider == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.enable_location_message);
			builder.setTitle(R.string.enable_location);
			builder.setIcon(R.drawable.icon);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Request code 32 matches onActivityResult, which re-reads the providers
						// and starts updates on return, whatever the result code.
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 32);
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					LocalPlacesActivity.this.finish();
				}
			});
			builder.show();
		}

	}

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 acct) {
		initProviders();

		// May be null, in which case onServiceBound skips the initial load.
		lastLocation = AppHelper.getLastKnownLocation(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 32) {
			initProviders();
			startLocationUpdates();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Removes both listeners; they are registered again only through setRefreshing or on
		// return from the settings screen.
		disconnectService();
	}

	@Override
	protected final void onServiceBound() {
		if (lastLocation != null) {
			loadPlaces(null);
		}

		refreshIfConnected();
	}

	Location lastLocation;
	List<Place> places;

	public LocalPlacesActivity() {
        noTitle = true;
	}

	/**
	 * Each provider gets its own listener instance, and disconnectService removes both.
	 */
	private final LocationListener gpsListener = new LocationUpdateListener(this, 300);
	private final LocationListener networkListener = new LocationUpdateListener(this, 300);

	private void startLocationUpdates() {
		try {
			if (networkProvider != null) {
				// A minimum time and distance of 0 request every update the provider produces.
				locationManager.requestLocationUpdates(networkProvider.getName(), 0, 0, networkListener);
			}
			if (gpsProvider != null) {
				locationManager.requestLocationUpdates(gpsProvider.getName(), 0, 0, gpsListener);
			}
		} catch (Exception e) {
		}
	}

	protected final void disconnectService() {
		try {
			// locationManager is set only in initProviders, so this call can come before it
			// exists; any exception is ignored.
			if (locationManager != null) {
				locationManager.removeUpdates(networkListener);
				locationManager.removeUpdates(gpsListener);
			}
		} catch (Exception e) {
		}
	}

    @Override
    public final void onPlaceClick(final Place checkin) {
        final Intent i = new Intent();

        // These are the same keys that InboxActivity's onActivityResult reads for a picked friend.
        // The coordinates are sent as strings, and getLocation() must not be null.
        i.putExtra("extra_result_friend_id", checkin.getId());
        i.putExtra("extra_result_friend_name", checkin.getName());
        i.putExtra("extra_result_loc_lat", Double.toString(checkin.getLocation().getLatitude()));
        i.putExtra("extra_result_loc_long", Double.toString(checkin.getLocation().getLongitude()));

        setResult(RESULT_OK, i);
        finish();
    }
}
