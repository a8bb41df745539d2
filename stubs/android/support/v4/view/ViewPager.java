package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's ViewPager: shows its adapter's pages side by side, one screen wide, keeps
 * the current page and its neighbours, and moves to another page on setCurrentItem or on a horizontal swipe.
 */
public class ViewPager extends ViewGroup {

	/**
	 * Only onPageSelected is ever called here. The support ViewPager also reports onPageScrolled
	 * and onPageScrollStateChanged, but this stub never calls them.
	 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private final SparseArray<Object> items = new SparseArray<Object>();
	private final int touchSlop;
	private PagerAdapter adapter;
	private int current;
	private OnPageChangeListener listener;
	private float downX;
	private float downY;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
			this.adapter.startUpdate(this);
			for (int i = 0; i < items.size(); i++) {
				this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
			}
			this.adapter.finishUpdate(this);
			items.clear();
		}
		this.adapter = adapter;
		current = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		requestLayout();
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * smoothScroll is ignored, so the view jumps straight to the page, where the support ViewPager
	 * animates the move.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean changed = item != current;
		current = item;
		populate();
		scrollTo(current * getWidth(), 0);
		if (changed && listener != null) {
			listener.onPageSelected(item);
		}
	}

	/**
	 * Unlike the support ViewPager, current does not follow its page when getItemPosition moves
	 * it; populate only clamps it to the count.
	 */
	void dataSetChanged() {
		adapter.startUpdate(this);
		for (int i = items.size() - 1; i >= 0; i--) {
			int position = items.keyAt(i);
			Object object = items.valueAt(i);
			int newPosition = adapter.getItemPosition(object);
			if (newPosition == PagerAdapter.POSITION_NONE) {
				items.removeAt(i);
				adapter.destroyItem(this, position, object);
			} else if (newPosition >= 0 && newPosition != position) {
				items.removeAt(i);
				items.put(newPosition, object);
			}
		}
		adapter.finishUpdate(this);
		populate();
		requestLayout();
	}

	/** Keeps the pages next to the current one and drops the others. */
	private void populate() {
		int count = adapter.getCount();
		if (count > 0 && current >= count) {
			current = count - 1;
		}
		adapter.startUpdate(this);
		for (int i = items.size() - 1; i >= 0; i--) {
			int position = items.keyAt(i);
			if (position < current - 1 || position > current + 1 || position >= count) {
				adapter.destroyItem(this, position, items.valueAt(i));
				items.removeAt(i);
			}
		}
		for (int position = Math.max(0, current - 1); position <= Math.min(count - 1, current + 1); position++) {
			if (items.get(position) == null) {
				items.put(position, adapter.instantiateItem(this, position));
			}
		}
		adapter.finishUpdate(this);
	}

	private int positionOf(View child) {
		for (int i = 0; i < items.size(); i++) {
			if (adapter.isViewFromObject(child, items.valueAt(i))) {
				return items.keyAt(i);
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adapter != null) {
			populate();
		}
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = adapter != null ? positionOf(child) : -1;
			if (position < 0) {
				child.layout(0, 0, 0, 0);
			} else {
				int left = position * width + getPaddingLeft();
				child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			}
		}
		if (!dragging) {
			scrollTo(current * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		int width = getWidth();
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int max = (adapter.getCount() - 1) * width;
				scrollTo((int) Math.max(0, Math.min(max, current * width - dx)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			int target = current;
			// Unlike the support ViewPager, only drag distance decides here, with no fling
			// velocity. With width 900, a drag of dx = -400 passes 300 and moves to the next page.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > width / 3) {
				target += dx < 0 ? 1 : -1;
			}
			setCurrentItem(target);
			scrollTo(current * width, 0);
			return true;
		}
		return false;
	}
}
