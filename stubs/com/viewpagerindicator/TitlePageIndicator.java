package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Stand-in for ViewPagerIndicator 2.2's TitlePageIndicator: shows the title of the current page in the middle
 * and its neighbours' at the sides; a tap on a side title moves the pager there, a tap in the middle is handed
 * to the OnCenterItemClickListener.
 */
public class TitlePageIndicator extends PageIndicator {

	public interface OnCenterItemClickListener {
		void onCenterItemClick(int position);
	}

	private OnCenterItemClickListener centerItemClickListener;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
	}

	public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
		centerItemClickListener = listener;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (paint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Unlike the library's indicator, this stub draws no footer line or underline, reads none
		// of its XML attributes, and does not slide the titles with the scroll offset.
		TitleProvider titles = (TitleProvider) pager.getAdapter();
		int current = pager.getCurrentItem();
		float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
		int alpha = paint.getAlpha();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
		canvas.drawText(titles.getTitle(current), getWidth() / 2f, y, paint);
		paint.setFakeBoldText(false);
		paint.setAlpha(alpha / 2);
		if (current > 0) {
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(titles.getTitle(current - 1), getPaddingLeft(), y, paint);
		}
		if (current < count - 1) {
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(titles.getTitle(current + 1), getWidth() - getPaddingRight(), y, paint);
		}
		paint.setAlpha(alpha);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Dragging across the strip does not move the pager here, unlike the library, which
		// fake-drags the ViewPager; only a tap shorter than the long-press timeout acts.
		super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && getCount() > 0
				&& ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
			int current = pager.getCurrentItem();
			if (ev.getX() < getWidth() / 3f) {
				pager.setCurrentItem(current - 1);
			} else if (ev.getX() > getWidth() * 2 / 3f) {
				pager.setCurrentItem(current + 1);
			} else if (centerItemClickListener != null) {
				centerItemClickListener.onCenterItemClick(current);
			}
		}
		return true;
	}
}
