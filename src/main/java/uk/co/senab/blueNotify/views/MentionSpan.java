package uk.co.senab.blueNotify.views;

import android.text.style.ForegroundColorSpan;

/**
 * Marks a mention, the name of a tagged friend, page or group in the text, in the view's accent colour.
 */
final class MentionSpan extends ForegroundColorSpan {

	/**
	 * The colour is taken once, here; later changes to accentColour don't recolour existing spans.
	 */
	MentionSpan(FPlusAutoCompleteTextView view) {
		super(view.accentColour);
	}
}
