package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's ItemizedOverlay: an overlay of items, each marked with the same drawable, that
 * the subclass supplies by position (populate reads them).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	final Drawable marker;
	final List<Item> items = new ArrayList<Item>();
	int focused = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		focused = -1;
	}

	/** A tap on the item at this index: it becomes the focused one. */
	protected boolean onTap(int index) {
		focused = index;
		return true;
	}
}
