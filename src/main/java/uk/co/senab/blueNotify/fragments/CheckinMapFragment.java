/*
 * Shows check-ins as pins on a Google Maps MapView built in code. showCheckins stores the list
 * and, once the overlay exists, rebuilds the overlay's items. A list given before onCreateView is
 * kept and drawn when the view is created. When the activity is created the map animates to the
 * last known location at zoom 9. showCheckin zooms to one check-in at zoom 15 and selects it. The
 * host activity may implement either click listener interface; a listener it does not implement
 * stays null.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Checkin;

public class CheckinMapFragment extends Fragment {
	MapView mapView;
	CheckinsListFragment.OnCheckinClickListener checkinClickListener;
	CheckinMapFragment.OnMapItemClickListener mapItemClickListener;
	
	List<Checkin> checkins;
	CheckinItemizedOverlay overlay;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Debuggable builds use a different Maps API key
		boolean isDebug = false;
		ApplicationInfo ai = getActivity().getApplicationInfo();
		// Masking with FLAG_DEBUGGABLE gives a non-zero result only for debuggable builds, which
		// then use the first key string.
		int appflags = ai.flags & ApplicationInfo.FLAG_DEBUGGABLE;
		if (appflags != 0)
			isDebug = true;
		String str = isDebug ? "YOUR_DEBUG_MAPS_API_KEY" : "YOUR_RELEASE_MAPS_API_KEY";
		mapView = new MapView(getActivity(), str);
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		
		overlay = new CheckinItemizedOverlay(this, getResources().getDrawable(R.drawable.map_pin), mapView);
		// Check-ins set before the view existed are drawn now that the overlay exists.
		if (checkins != null)
			showCheckins(checkins);
	
		return mapView;
	}
	
	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		
		// The ClassCastException is swallowed, so a host without this interface just leaves the
		// listener null.
		try {
			mapItemClickListener = (OnMapItemClickListener) activity;
		} catch (ClassCastException ce) {
		}
		
		try {
			checkinClickListener = (CheckinsListFragment.OnCheckinClickListener) activity;
		} catch (ClassCastException e) {
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Location lastLoc = AppHelper.getLastKnownLocation(getActivity());
		if (lastLoc != null)
			zoomTo(lastLoc, 9);
	}
	
	public final void showCheckins(List<Checkin> googleGeoList) {
		checkins = googleGeoList;
		
		if (overlay != null) {
			// The overlay is removed before it is cleared and added again, so repeated calls keep
			// only one copy in the map's overlay list.
			mapView.getOverlays().remove(overlay);
			overlay.clearItems();
			
			for (Checkin checkin : googleGeoList) {
				overlay.addItem(new CheckinOverlayItem(checkin));
		    }
			
			mapView.getOverlays().add(overlay);
			// postInvalidate only asks for a redraw, and unlike invalidate it may be called from a
			// thread other than the UI thread.
			mapView.postInvalidate();
		}
	}
	
	/**
	 * Needs onCreateView to have run first, because it uses both mapView and overlay.
	 */
	public final void showCheckin(Checkin checkin) {
		zoomTo(checkin.getLocation(), 15);
		overlay.selectCheckin(checkin);
	}
	
	private void zoomTo(Location location, final int zoom) {
		final MapController controller = mapView.getController();
		// The zoom is set inside the Runnable, so it takes effect only after the pan animation has
		// finished.
		controller.animateTo(toGeoPoint(location), new Runnable() {
			public void run() {
				controller.setZoom(zoom);		
			}
		});
	}
	
	/**
	 * GeoPoint takes microdegrees. The cast truncates toward zero, so a latitude of 51.5 becomes
	 * 51500000 and a longitude of -0.1234567 becomes -123456.
	 */
	static GeoPoint toGeoPoint(Location location) {
		int latE6 = (int) (location.getLatitude() * 1E6);
		int lngE6 = (int) (location.getLongitude() * 1E6);
		return new GeoPoint(latE6, lngE6);
	}
	
	public static interface OnMapItemClickListener {
		public void onMapItemClick(int position);
	}
	
}
