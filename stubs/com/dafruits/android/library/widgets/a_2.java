package com.dafruits.android.library.widgets;

import android.view.View;

/**
 * Stand-in for ExtendedListView's OnPositionChangedListener (obfuscated name kept): told which list position the
 * scroll bar panel is beside, to fill the panel for it.
 */
public interface a_2 {

	void a(int position, View scrollBarPanel);
}
