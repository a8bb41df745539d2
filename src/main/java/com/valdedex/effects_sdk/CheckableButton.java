package com.valdedex.effects_sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A basic compound button that can be checked or unchecked
 */
class CheckableButton extends CompoundButton {
	/**
	 * Only forwards the standard View constructors, so the button works from code and from XML
	 * layouts.
	 */
	public CheckableButton(Context context) {
		super(context);
	}

	public CheckableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
