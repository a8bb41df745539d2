package uk.co.senab.blueNotify.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are views: subclasses make the view of each position.
 */
public abstract class NotificationItemAdapter extends PagerAdapter {

	public abstract View instantiateItem(int position);

	@Override
	public Object instantiateItem(View container, int position) {
		View view = instantiateItem(position);
		((ViewGroup) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
