package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Stand-in for android-mapviewballoons' BalloonItemizedOverlay: an itemized overlay whose tapped item shows a
 * balloon, and a tap on the balloon goes to onBalloonTap. With no map drawn here (see MapView) no balloon is
 * drawn either: a tap focuses the item.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	protected final MapView mapView;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	protected boolean onBalloonTap(int index) {
		return false;
	}
}
