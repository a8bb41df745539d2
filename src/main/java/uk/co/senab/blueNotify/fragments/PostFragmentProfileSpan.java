/*
 * Clickable text span that opens a profile for its text when clicked, but only if clickable was
 * set at construction, and draws the text in the given colour.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import uk.co.senab.blueNotify.IntentFactory;

final class PostFragmentProfileSpan extends ClickableSpan {
	final int color;
	final Context context;
	final boolean bold;
	final String text;
	final boolean clickable;

	PostFragmentProfileSpan(boolean clickable, Context context, String text, int color) {
		this.clickable = clickable;
		this.context = context;
		this.text = text;
		this.color = color;
		this.bold = false;
	}

	@Override
	public final void onClick(View paramView) {
		if (clickable) {
			// The span's text is passed as the profile argument, so the text must be what
			// profileIntent expects as an id.
			context.startActivity(IntentFactory.profileIntent(text, false));
		}
	}

	@Override
	public final void updateDrawState(TextPaint paramTextPaint) {
		// Underlining is turned off, and the stored colour replaces the default link colour.
		paramTextPaint.setUnderlineText(false);
		paramTextPaint.setColor(color);
		if (bold) {
			paramTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}
}
