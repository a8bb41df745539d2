package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Stand-in for the support library's FragmentPagerAdapter: each page is a fragment added to the pager under a
 * tag made from the pager's id and the page position; a page that leaves the pager is detached, not destroyed.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager manager;
	private FragmentTransaction transaction;

	public FragmentPagerAdapter(FragmentManager manager) {
		this.manager = manager;
	}

	public abstract Fragment getItem(int position);

	public static String makeFragmentName(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (transaction == null) {
			transaction = manager.beginTransaction();
		}
		String name = makeFragmentName(container.getId(), position);
		Fragment fragment = manager.findFragmentByTag(name);
		if (fragment != null) {
			transaction.attach(fragment);
		} else {
			fragment = getItem(position);
			transaction.add(container.getId(), fragment, name);
		}
		return fragment;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (transaction == null) {
			transaction = manager.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(View container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			manager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
