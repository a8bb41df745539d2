/*
 * Keeps its own matrix and switches to MATRIX scale type on the first gesture. Touches feed a
 * ScaleGestureDetector for pinch zoom and move events for one-finger panning. When zooming is off
 * or no image is loaded, touches fall through to the normal handling. resetImage returns the view
 * to fit-centre, and the next gesture starts from there.
 */
package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import greendroid.widget.AsyncImageView;

/**
 * An image view that loads its URL (AsyncImageView) and, when zoomable, zooms with two fingers and pans with one.
 */
public class TouchWebImageView extends AsyncImageView {

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private boolean zoomable;
	/**
	 * Position of the previous touch event, used to compute pan distances.
	 */
	private float lastX, lastY;

	public TouchWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchWebImageView(Context context, boolean zoomable) {
		super(context);
		init(context);
		setZoomable(zoomable);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				startMatrix();
				// Scales around the pinch focus point, so the point between the fingers stays in
				// place.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public final void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
		if (!zoomable) {
			// Turning zoom off also undoes any zoom or pan already applied.
			resetImage();
		}
	}

	public final boolean hasImage() {
		return getDrawable() != null;
	}

	/** Shows the whole image again, unzoomed. */
	public final void resetImage() {
		matrix.reset();
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Stops loading and lets the image go. */
	public final void releaseImage() {
		e();
		setImageDrawable(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!zoomable || !hasImage()) {
			return super.onTouchEvent(event);
		}
		// The detector sees every event so it can follow pinches from their first finger down.
		scaleDetector.onTouchEvent(event);
		// Panning happens only with a single finger and while no pinch is in progress, so a pinch
		// does not also move the image.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
				&& event.getPointerCount() == 1) {
			startMatrix();
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// Updated on every event, including the first touch, so a move is measured from the last
		// point. For example, down at (100,100) and a move to (110,95) translate the image by
		// (10,−5).
		lastX = event.getX();
		lastY = event.getY();
		// Returning true consumes the gesture so the following move events arrive here.
		return true;
	}

	// Zooming starts from the image as it is shown
	private void startMatrix() {
		// Copies the shown matrix only when leaving another scale type; later calls keep building
		// on the same matrix.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}
}
