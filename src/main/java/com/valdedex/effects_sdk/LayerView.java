package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view that positions and draws itself (and its child layers) by its own matrix rather than by its
 * layout bounds: its children are laid out at its origin, and it draws them itself.
 */
abstract class LayerView extends ViewGroup implements Parent {

	/** Something done to each child layer of a view */
	interface ApplyFunction {
		void apply(DragImage dragImage);

		void apply(DragText dragText);
	}

	public LayerView(Context context) {
		super(context);
		setUp();
	}

	public LayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public LayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}

	private void setUp() {
		// ViewGroups skip onDraw by default, and draw() below calls only onDraw, so without this
		// the view would draw nothing.
		setWillNotDraw(false);
		// The matrix can place children outside this view's bounds, so they must not be clipped to
		// it.
		setClipChildren(false);
	}

	/** Common initializations of subclasses */
	protected void init() {
	}

	/**
	 * Children that are neither DragImage nor DragText are skipped.
	 */
	public void applyFunctionToLayers(ApplyFunction function) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof DragImage) {
				function.apply((DragImage) child);
			} else if (child instanceof DragText) {
				function.apply((DragText) child);
			}
		}
	}

	/**
	 * Image layers pass the selection on to their own children; text layers only select
	 * themselves.
	 */
	public void setAllSelected(final boolean selected) {
		setSelected(selected);
		applyFunctionToLayers(new ApplyFunction() {
			@Override
			public void apply(DragImage dragImage) {
				dragImage.setAllSelected(selected);
			}

			@Override
			public void apply(DragText dragText) {
				dragText.setSelected(selected);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured first, under the same specs as this view.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child sits at this view's origin at its measured size; where it shows comes
			// from its matrix, not from its layout.
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	/** Draws only what onDraw draws: a layer draws its background and its children itself, by its matrix */
	@Override
	public void draw(Canvas canvas) {
		onDraw(canvas);
	}
}
