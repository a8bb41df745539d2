package com.dafruits.android.library.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for dafruits' ExtendedListView: a ListView that, while it scrolls, shows a panel beside the scroll bar
 * thumb and asks its listener (a_2) to fill it for the item there; the panel goes a second after scrolling stops.
 */
public class ExtendedListView extends ListView {

	private a_2 listener;
	private View panel;
	private int panelTop;
	private boolean panelShown;

	/**
	 * Here the panel simply stops being drawn, where the dafruits widget plays an out animation.
	 */
	private final Runnable hidePanel = new Runnable() {
		@Override
		public void run() {
			panelShown = false;
			invalidate();
		}
	};

	/**
	 * Custom XML attributes are not read, so a panel comes only from setScrollBarPanel. The
	 * dafruits widget takes its panel and animations from attributes.
	 */
	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPositionChangedListener(a_2 listener) {
		this.listener = listener;
	}

	public void setScrollBarPanel(int layoutId) {
		panel = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int range = computeVerticalScrollRange();
		if (panel == null || getChildCount() == 0 || range <= 0) {
			return;
		}
		int height = getHeight();
		int thumbCentre = height * (2 * computeVerticalScrollOffset() + computeVerticalScrollExtent()) / (2 * range);
		int position = pointToPosition(getWidth() / 2, thumbCentre);
		if (listener != null) {
			listener.a(position != INVALID_POSITION ? position : getFirstVisiblePosition(), panel);
		}
		panel.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
		panelTop = Math.max(0, Math.min(height - panel.getMeasuredHeight(), thumbCentre - panel.getMeasuredHeight() / 2));
		panelShown = true;
		removeCallbacks(hidePanel);
		postDelayed(hidePanel, 1000);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (panelShown) {
			canvas.save();
			canvas.translate(getWidth() - panel.getMeasuredWidth() - getVerticalScrollbarWidth(), panelTop);
			panel.draw(canvas);
			canvas.restore();
		}
	}
}
