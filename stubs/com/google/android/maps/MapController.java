package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's MapController: moves and zooms its MapView.
 */
public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/** Moves to the point; the map has no animation here, so the runnable runs once it is there. */
	public void animateTo(GeoPoint point, Runnable whenDone) {
		map.center = point;
		map.post(whenDone);
	}

	/**
	 * Not clamped to the map's zoom range, unlike Maps v1.
	 */
	public int setZoom(int zoomLevel) {
		map.zoom = zoomLevel;
		return zoomLevel;
	}
}
