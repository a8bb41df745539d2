/*
 * Map marker placed at a checkin's location, titled with its author and its summary; the Location
 * constructor gives an untitled marker whose getCheckin() is null.
 */
package uk.co.senab.blueNotify.fragments;

import android.location.Location;

import com.google.android.maps.OverlayItem;

import uk.co.senab.blueNotify.model.Checkin;

final class CheckinOverlayItem extends OverlayItem {

	private Checkin checkin;

	public CheckinOverlayItem(Checkin c) {
		super(CheckinMapFragment.toGeoPoint(c.getLocation()), c.getAuthorName(), c.getSummary());
		checkin = c;
	}

	public CheckinOverlayItem(Location l) {
		super(CheckinMapFragment.toGeoPoint(l), "", "");
	}

	public Checkin getCheckin() {
		return checkin;
	}
}
