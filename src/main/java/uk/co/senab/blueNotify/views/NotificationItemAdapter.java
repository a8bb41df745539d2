package uk.co.senab.blueNotify.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter whose pages are plain views: each page's view is made anew for its position, and is put in
 * the pager and taken out of it again.
 */
public abstract class NotificationItemAdapter extends PagerAdapter {

	/** The view of the page at the position. */
	public abstract View instantiateItem(int position);

	@Override
	public final Object instantiateItem(View container, int position) {
		View view = instantiateItem(position);
		((ViewGroup) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity matches a page to
		// its key.
		return view == object;
	}

	/** The pages are made again when the items change. */
	@Override
	public final int getItemPosition(Object object) {
		// Every page is destroyed and rebuilt on notifyDataSetChanged, even pages whose item did
		// not change.
		return POSITION_NONE;
	}
}
