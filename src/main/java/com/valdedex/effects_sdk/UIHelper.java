/*
 * Static helpers for screen units and the soft keyboard.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class UIHelper {

	/** Converts dp to pixels on this screen. */
	public static int toPx(Context context, float dp) {
		// Scaled by the screen density and rounded: 16 dp at density 2.0 gives 32 px, at 1.5 gives
		// 24 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static void showKeyboard(Context context, View view) {
		// The view takes focus first, so the keyboard has a target to type into.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
