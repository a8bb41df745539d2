package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.EnumSet;

/**
 * The editing surface: layers of views (photo, frame, crop square, stickers, text) drawn by level. A touch
 * picks the topmost view of the active layer under it, which one finger moves and two fingers scale and
 * rotate; a touch listener set here sees each touch first.
 */
class DragLayout extends LayerView {
	private Layer mActiveLayer;
	private View.OnTouchListener mTouchListener;
	private View mCurrent;
	private float mLastX, mLastY, mLastSpan, mLastAngle;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Layer createLayer(String name, int level) {
		return new Layer(name, level);
	}

	public void setActiveLayer(Layer layer) {
		mActiveLayer = layer;
	}

	public void setTouchListener(View.OnTouchListener listener) {
		mTouchListener = listener;
	}

	/** Adds the view above the views of its own and lower layers */
	public void addView(DragImage view, Layer layer) {
		int index = 0;
		// Children stay sorted by level, and a new view goes after every view of equal or lower
		// level: with levels 1 and 3 present, a level 2 view goes at index 1.
		while (index < getChildCount() && ((DragImage) getChildAt(index)).getLayer().level <= layer.level) {
			index++;
		}
		view.setLayer(layer);
		view.setParentView(this);
		addView(view, index);
	}

	/** The selected view: a layer of the active layer, or a sticker or text in it */
	public View getCurrent() {
		return mCurrent;
	}

	public void setCurrent(View view) {
		// Only one view is selected at a time.
		setAllSelected(false);
		mCurrent = view;
		if (view != null) {
			view.setSelected(true);
		}
		invalidate();
	}

	public DragText getCurrentText() {
		return mCurrent instanceof DragText ? (DragText) mCurrent : null;
	}

	/** Draws the visible layers, as they stand, on a new bitmap of that size; null if there is no memory for it */
	public Bitmap createLayoutBitmap(int width, int height) {
		Bitmap bitmap;
		try {
			// ARGB_8888 takes 4 bytes a pixel, so 1000 x 1000 needs about 4 MB.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		// Index order is level order, so higher layers are drawn over lower ones.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE) {
				child.draw(canvas);
			}
		}
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		dispatchDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Every touch comes to this layout's onTouchEvent, never to its children.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the listener returns true, the touch is consumed and nothing is selected or moved.
		if (mTouchListener != null && mTouchListener.onTouch(this, event)) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setCurrent(find(event.getX(), event.getY()));
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastSpan = span(event);
			mLastAngle = angle(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, the anchor moves to the other finger so the drag does
			// not jump: index 0 up leaves index 1, any other leaves index 0.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCurrent == null) {
				break;
			}
			if (event.getPointerCount() > 1) {
				float span = span(event);
				float angle = angle(event);
				// Scale is relative to the last move: a span of 150 after 100 gives 1.5. A zero
				// starting span gives 1, which avoids dividing by zero.
				transform(mCurrent, 0, 0, mLastSpan == 0 ? 1 : span / mLastSpan, mLastAngle - angle);
				mLastSpan = span;
				mLastAngle = angle;
			} else {
				// Rounded to whole pixels; the anchor moves only by the rounded step, so the
				// fraction carries into the next move.
				int dx = Math.round(event.getX() - mLastX);
				int dy = Math.round(event.getY() - mLastY);
				transform(mCurrent, dx, dy, 1, 0);
				mLastX += dx;
				mLastY += dy;
			}
			invalidate();
			break;
		}
		// Always consumed, so the rest of the gesture keeps coming here.
		return true;
	}

	private View find(float x, float y) {
		// Topmost first, since the last child is drawn last; only views of the active layer that
		// are visible count.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			DragImage layerView = (DragImage) getChildAt(i);
			if (layerView.getLayer() != mActiveLayer || layerView.getVisibility() != VISIBLE) {
				continue;
			}
			for (int j = layerView.getChildCount() - 1; j >= 0; j--) {
				View child = layerView.getChildAt(j);
				// Children that are not DragImage are taken to be DragText; any other view fails
				// the cast.
				if (child instanceof DragImage ? ((DragImage) child).containsPoint((int) x, (int) y)
						: ((DragText) child).containsPoint((int) x, (int) y)) {
					return child;
				}
			}
			// A layer view is picked only when no child was hit and it can be moved, scaled or
			// rotated.
			if ((layerView.isMovable() || layerView.isScalable() || layerView.isRotatable()) && layerView.containsPoint((int) x, (int) y)) {
				return layerView;
			}
		}
		return null;
	}

	/** Moves, scales and rotates the view, as far as it allows */
	private static void transform(View view, int dx, int dy, float scale, float angle) {
		if (view instanceof DragImage) {
			DragImage image = (DragImage) view;
			// A move is kept only when isValidPosition accepts it.
			if ((dx != 0 || dy != 0) && image.isMovable() && image.isValidPosition(0, 0, dx, dy)) {
				image.addPosition(dx, dy);
			}
			if (scale != 1 && image.isScalable()) {
				image.setScale(scale);
			}
			if (angle != 0) {
				image.setAngle(angle);
			}
		} else {
			DragText text = (DragText) view;
			if ((dx != 0 || dy != 0) && text.isMovable() && text.isValidPosition(0, 0, dx, dy)) {
				text.addPosition(dx, dy);
			}
			if (scale != 1 && text.isScalable()) {
				text.setScale(scale);
			}
			if (angle != 0) {
				text.setAngle(angle);
			}
		}
	}

	private static float span(MotionEvent event) {
		// Distance between the first two pointers.
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		// Angle in degrees of the line from pointer 0 to pointer 1.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	// the surface itself is not moved, scaled or rotated

	@Override
	public int getLeftPosition() {
		// The surface is not moved, scaled or rotated.
		return 0;
	}

	@Override
	public int getTopPosition() {
		return 0;
	}

	@Override
	public void offsetRect(RectF rect) {
	}

	@Override
	public void setMatrix(Matrix matrix, EnumSet<MatrixSettings.MatrixType> matrixTypes) {
	}

	@Override
	public void getRect(RectF out) {
		out.set(0, 0, getWidth(), getHeight());
	}

	@Override
	public void getImageRect(RectF out) {
		getRect(out);
	}

	@Override
	public float getScale() {
		return 1;
	}

	@Override
	public RectF calculateRegion() {
		RectF region = new RectF();
		getRect(region);
		return region;
	}
}
