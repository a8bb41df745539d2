/*
 * Gesture handling for the photo viewer. A confirmed single tap toggles the action bar. A long
 * press turns tags on if they are off; then, when the press falls inside the image, it starts the
 * friend picker with the press point given as percentages of the drawn image.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import uk.co.senab.blueNotify.views.TouchWebImageView;

final class PhotoGestureListener extends
		GestureDetector.SimpleOnGestureListener {

	final PhotoFragment fragment;

	private PhotoGestureListener(PhotoFragment fragment) {
		this.fragment = fragment;
	}

	PhotoGestureListener(PhotoFragment fragment, byte b) {
		this(fragment);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		this.fragment.toggleActionBar();
		return super.onSingleTapConfirmed(e);
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		if (!fragment.tagsVisible) {
			// If tags aren't visible, load and display
			PhotoFragment.markTagHelpShown(fragment);
			fragment.toggleTags(fragment.menuItem);
		}

		TouchWebImageView civ = fragment.getCurrentImageView();

		// tagsVisible is read again because toggleTags above may have just changed it.
		if (fragment.tagsVisible && civ != null && civ.hasImage()) {
			int[] imageRect = fragment.computeImageRect();
			float x = e.getX(), y = e.getY();

			int bitmapWidth = imageRect[0];
			int bitmapHeight = imageRect[1];

			int bitmapX = imageRect[4];
			int bitmapY = imageRect[5];

			int drawableWidth = imageRect[2];
			int drawableHeight = imageRect[3];

			// The press must lie between bitmapX and bitmapWidth - bitmapX horizontally, and
			// between bitmapY and bitmapHeight - bitmapY vertically.
			if (!(x < bitmapX) && !(x > (bitmapWidth - bitmapX))
					&& !(y < bitmapY) && !(y > (bitmapHeight - bitmapY))) {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("fplus://pickfriend"));
				// Example: bitmapX 20, drawableWidth 200 and x 120 give (120 - 20) / 200 * 100 =
				// 50. x is a float, so the division is not truncated.
				i.putExtra("extra_result_tag_x",
						((x - bitmapX) / drawableWidth) * 100);
				i.putExtra("extra_result_tag_y",
						((y - bitmapY) / drawableHeight) * 100);
				fragment.startActivityForResult(i, 1);
			}
			// Vibrates for 35 ms on every long press with tags visible and an image present,
			// whether or not the picker was started.
			fragment.vibrator.vibrate(35);
		}
	}
}
