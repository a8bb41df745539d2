package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's MapView. The map renderer and its tile service can't be had here: this is a
 * plain view that keeps the overlays, centre and zoom the app gives it, and draws no map.
 */
public class MapView extends FrameLayout {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center;
	int zoom = 1;

	public MapView(Context context, String apiKey) {
		super(context);
	}

	/**
	 * Ignored here; Maps v1 shows zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}
}
