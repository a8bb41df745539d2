package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's OverlayItem: a marked point with a title and a snippet.
 */
public class OverlayItem {

	final GeoPoint point;
	final String title;
	final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}
}
