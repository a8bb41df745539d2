/*
 * Unlike the support library's PagerAdapter, this stub has no saveState or restoreState.
 */
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Stand-in for the support library's PagerAdapter: supplies the pages of a ViewPager and tells it when they
 * change.
 */
public abstract class PagerAdapter {

	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	private final DataSetObservable observable = new DataSetObservable();

	public abstract int getCount();

	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);

	public void startUpdate(View container) {
	}

	public void finishUpdate(View container) {
	}

	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
