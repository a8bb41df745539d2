/*
 * Drives the place picker and the check-in screen against a local Facebook server with a fixed
 * device location, then reads the posted check-in back through the check-ins map screen. Before
 * each test, signIn signs in and plants a last-known GPS fix beside the Royal Pavilion. pickPlace
 * drives the places list, either started on its own or from the check-in screen's place button. In
 * the second case its result is handed back to the check-in screen by hand.
 */
package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.android.server.FacebookServer;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.CheckinsListFragment;
import uk.co.senab.blueNotify.model.Checkin;
import uk.co.senab.blueNotify.model.Place;

/**
 * Check in at a place near the device's location, and friends' check-ins in the list and on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

	/**
	 * Set in signIn before each test and passed to Launch.stopWhenQuiet after it; its requests()
	 * log is where the tests look for the calls the app made.
	 */
	private FacebookServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() throws Exception {
		server = Launch.startSignedIn();
		// the device is beside the Royal Pavilion, a few hundred metres from the pier
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The places request is expected to carry exactly these two values as
		// "center=50.8226,-0.1373", so they must change together with that assertion.
		here.setLatitude(50.8226);
		here.setLongitude(-0.1373);
		here.setAccuracy(20);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	/** Opens the places list, waits for its places and picks the one named; returns the list's result. */
	private Intent pickPlace(Intent intent, List<String> shown, String name) throws Exception {
		Activity places = Launch.start(intent);
		final ListView list = (ListView) places.findViewById(android.R.id.list);
		// The condition counts adapter items including header rows, so with no headers it holds
		// once both places have arrived.
		Launch.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			shown.add(((Place) list.getAdapter().getItem(i)).getName());
		}
		// Click positions include the headers, so the name's index is shifted by the header count:
		// with no headers and [Royal Pavilion, Brighton Pier], the pier is at 0 + 1 = 1. A name
		// not shown gives indexOf -1, and the click lands one row before the first place.
		int position = list.getHeaderViewsCount() + shown.indexOf(name);
		list.performItemClick(null, position, position);
		// A pick is expected to finish the list at once, which is what lets its result intent be
		// read straight after the click.
		assertTrue(places.isFinishing());
		return shadowOf(places).getResultIntent();
	}

	@Test
	public void thePlacesListShowsThePlacesNearTheLocationNearestFirst() throws Exception {
		List<String> shown = new ArrayList<String>();
		Intent picked = pickPlace(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://placeslist")), shown, "Brighton Pier");

		assertEquals("[Royal Pavilion, Brighton Pier]", shown.toString());
		assertTrue(server.requests().toString(), server.requests().toString().contains("center=50.8226,-0.1373"));
		assertEquals("500", picked.getStringExtra("extra_result_friend_id"));
		assertEquals("Brighton Pier", picked.getStringExtra("extra_result_friend_name"));
		// The latitude comes back as a string extra, so it is parsed first; 50.8226 less 50.8168
		// is 0.0058 degrees, about 645 metres, so the pier is the farther place and comes second.
		assertEquals(50.8168, Double.parseDouble(picked.getStringExtra("extra_result_loc_lat")), 1e-9);
	}

	@Test
	public void locationTurnedOnFromThePlacesListsPromptFindsThePlaces() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fix is read before the lines below clear it, so the same point can be fed back later
		// as a fresh location.
		Location here = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Activity places = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://placeslist")));
		// Every shown dialog is checked and only the one with the enable-location message is
		// answered.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (app.getString(R.string.enable_location_message).equals(shadowOf((AlertDialog) dialog).getMessage())) {
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		Launch.idle();

		// the location settings screen answers cancelled, whatever was turned on there
		IntentForResult settings = shadowOf(places).getNextStartedActivityForResult();
		// GPS is turned on before the cancelled result arrives, so the list must check the
		// providers again rather than go by the result code.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(places).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		// The last known location was cleared above, so this simulated fix is the only location
		// the list can use.
		shadowOf(locations).simulateLocation(here);
		final ListView list = (ListView) places.findViewById(android.R.id.list);
		Launch.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

		assertEquals("Royal Pavilion", ((Place) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
	}

	@Test
	public void checkingInWithAMessagePostsItAndItShowsInTheCheckinsListAndOnTheMap() throws Exception {
		Activity checkin = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://checkin")));
		checkin.findViewById(R.id.place_button).performClick();
		IntentForResult pick = shadowOf(checkin).getNextStartedActivityForResult();
		// The picker's request is copied and started directly; its result is then delivered with
		// the same request intent the check-in screen asked with.
		Intent picked = pickPlace(new Intent(pick.intent), new ArrayList<String>(), "Brighton Pier");
		shadowOf(checkin).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		((EditText) checkin.findViewById(R.id.messageValue)).setText("Chips again");
		checkin.findViewById(R.id.checkin_button).performClick();
		Launch.await(() -> checkin.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(checkin).getResultCode());
		// The post is expected as one request with the picked place's id 500 and the typed
		// message.
		assertTrue(server.requests().toString(), server.requests().contains("POST /me/feed {place=500, message=Chips again}"));

		// the dashboard's check-ins icon opens the map screen: a list tab and a map tab
		final CheckinsMapActivity map = (CheckinsMapActivity) Launch.start(new Intent(app, CheckinsMapActivity.class));
		Launch.await(() -> map.checkins != null && map.checkins.size() == 4);
		// Pager item 0 is the list tab and item 1 the map tab; each row is built as author, colon,
		// then the summary of message and place.
		CheckinsListFragment list = (CheckinsListFragment) map.pagerAdapter.getItem(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
			Checkin c = (Checkin) list.getListView().getAdapter().getItem(i);
			rows.add(c.getAuthorName() + ": " + c.getSummary());
		}
		assertEquals("the newest first", "Alice Archer: Chips again - Brighton Pier", rows.get(0));
		assertTrue(rows.toString(), rows.contains("Bob Baker: Chips on the pier - Brighton Pier"));
		assertFalse("not a friend's", rows.toString().contains("Dave"));
		MapView mapView = (MapView) map.pagerAdapter.getItem(1).getView();
		// The overlay holds one item per check-in, so its size must match the four loaded above.
		assertEquals(4, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
	}

	@Test
	public void checkingInWithoutAPlaceAsksForOneAndPostsNothing() throws Exception {
		Activity checkin = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://checkin")));
		((EditText) checkin.findViewById(R.id.messageValue)).setText("Somewhere");
		checkin.findViewById(R.id.checkin_button).performClick();
		// Idle runs the queued work so the toast has been shown before it is read.
		Launch.idle();

		assertEquals(app.getString(R.string.toast_err_no_location), ShadowToast.getTextOfLatestToast());
		assertFalse(checkin.isFinishing());
		assertFalse(server.requests().toString().contains("/me/feed"));
	}
}
