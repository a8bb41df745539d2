package com.valdedex.effects_sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The drawer that slides a pack's tray of effects over the editor.
 */
@SuppressWarnings("deprecation")
class ViaSlidingDrawer extends SlidingDrawer {

	/**
	 * Own names for the platform drawer's listener types, adding nothing. The platform
	 * SlidingDrawer is deprecated, hence the suppression.
	 */
	interface OnDrawerOpenListener extends SlidingDrawer.OnDrawerOpenListener {
	}

	interface OnDrawerCloseListener extends SlidingDrawer.OnDrawerCloseListener {
	}

	public ViaSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
