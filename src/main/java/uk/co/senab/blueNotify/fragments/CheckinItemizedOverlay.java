/*
 * Map overlay that keeps CheckinOverlayItem markers in its own list and serves them to the base
 * BalloonItemizedOverlay through createItem and size. populate() is called after construction and
 * after each addItem so the base overlay reads the current items. Balloon taps go to the
 * fragment's mapItemClickListener, and selectCheckin simulates a tap on the marker of a given
 * checkin.
 */
package uk.co.senab.blueNotify.fragments;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

import uk.co.senab.blueNotify.model.Checkin;

/**
 * Customized Overlay which inherits from BalloonItemizedOverlay
 */
final class CheckinItemizedOverlay extends BalloonItemizedOverlay {
	final CheckinMapFragment fragment;
	private ArrayList<CheckinOverlayItem> items = new ArrayList<CheckinOverlayItem>();

	/* This function must be overwritten if these things are to work. */
	@Override
	protected OverlayItem createItem(int index) {
		return items.get(index);
	}

	public CheckinItemizedOverlay(CheckinMapFragment fragment, Drawable marker, MapView map) {
		super(boundCenterBottom(marker), map);
		this.fragment = fragment;
		this.populate();
	}

	public void addItem(CheckinOverlayItem item) {
		items.add(item);
		this.populate();
	}

	@Override
	protected boolean onBalloonTap(int index) {
		boolean handled = false;

		// Without a listener the tap is reported as unhandled.
		if (fragment.mapItemClickListener != null) {
			fragment.mapItemClickListener.onMapItemClick(index);
			handled = true;
		}

		return handled;
	}

	@Override
	public int size() {
		return items.size();
	}

	/**
	 * Unlike addItem, this does not call populate().
	 */
	public void clearItems() {
		items.clear();
	}

	/**
	 * Show callout for the checkin - faking a tap
	 */
	public void selectCheckin(Checkin checkin) {
		final int itemCount = items.size();
		for (int i = 0; i < itemCount; i++) {
			// Stops at the first item whose checkin equals the argument; with no match, no tap
			// happens.
			if (checkin.equals(items.get(i).getCheckin())) {
				onTap(i);
				break;
			}
		}
	}

}
