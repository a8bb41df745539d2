/*
 * Draws red center crosshairs plus numeric pixel labels every INCREMENT pixels along the top and
 * left edges. Each constructor runs init so the paints exist before the first onDraw.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Debug view that draws center lines and coordinate labels
 */
class CoordView extends View {
	public static final int INCREMENT = 40;
	protected Paint mRedPaint;
	protected Paint mBluePaint;
	protected Paint mWhitePaint;
	protected Paint mRedTextPaint;

	public CoordView(Context context) {
		super(context);
		init();
	}

	public CoordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRedPaint = new Paint();
		mRedPaint.setStrokeWidth(UIHelper.toPx(getContext(), 2f));
		mRedPaint.setColor(Color.RED);
		mRedPaint.setStyle(Paint.Style.STROKE);
		mBluePaint = new Paint();
		mBluePaint.setColor(Color.BLUE);
		mWhitePaint = new Paint();
		mWhitePaint.setColor(Color.WHITE);
		mRedTextPaint = new Paint();
		mRedTextPaint.setColor(Color.RED);
		mRedTextPaint.setTextSize(18f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();

		// This is integer division, so a width of 101 puts the vertical line at x 50.
		canvas.drawLine(w / 2, 0, w / 2, h, mRedPaint);
		canvas.drawLine(0, h / 2, w, h / 2, mRedPaint);

		// A width of 100 gives labels 40 and 80, and a view narrower than 40 gets none. The top
		// labels sit at baseline 18, matching the text size.
		for (int i = INCREMENT; i <= w; i += INCREMENT) {
			canvas.drawText(String.valueOf(i), i, 18f, mRedTextPaint);
		}
		for (int i = INCREMENT; i <= h; i += INCREMENT) {
			canvas.drawText(String.valueOf(i), 8f, i, mRedTextPaint);
		}
	}
}
