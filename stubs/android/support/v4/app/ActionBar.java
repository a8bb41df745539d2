/*
 * Each method passes straight to the wrapped android.app.ActionBar. A Tab wraps a platform tab and
 * registers itself as that tab's listener, handing each callback to its TabListener with the
 * platform FragmentTransaction wrapped, or null when it is null.
 */
package android.support.v4.app;

import android.widget.SpinnerAdapter;

/**
 * Stand-in for ActionBarSherlock 3.x's ActionBar: hands on to the platform action bar of the activity.
 */
public class ActionBar {

	public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;
	public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

	public interface OnNavigationListener {
		boolean onNavigationItemSelected(int itemPosition, long itemId);
	}

	public interface TabListener {
		void onTabSelected(Tab tab, FragmentTransaction ft);

		void onTabUnselected(Tab tab, FragmentTransaction ft);

		void onTabReselected(Tab tab, FragmentTransaction ft);
	}

	public static class Tab implements android.app.ActionBar.TabListener {

		final android.app.ActionBar.Tab tab;
		private TabListener listener;

		Tab(android.app.ActionBar.Tab tab) {
			this.tab = tab;
		}

		public Tab setText(int resId) {
			tab.setText(resId);
			return this;
		}

		public Tab setTag(Object tag) {
			tab.setTag(tag);
			return this;
		}

		public Tab setTabListener(TabListener listener) {
			this.listener = listener;
			tab.setTabListener(this);
			return this;
		}

		public int getPosition() {
			return tab.getPosition();
		}

		@Override
		public void onTabSelected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ft) {
			listener.onTabSelected(this, wrap(ft));
		}

		@Override
		public void onTabUnselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ft) {
			listener.onTabUnselected(this, wrap(ft));
		}

		@Override
		public void onTabReselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ft) {
			listener.onTabReselected(this, wrap(ft));
		}

		private static FragmentTransaction wrap(android.app.FragmentTransaction ft) {
			return ft != null ? new FragmentTransaction(ft) : null;
		}
	}

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		bar.setDisplayShowTitleEnabled(showTitle);
	}

	public void setNavigationMode(int mode) {
		bar.setNavigationMode(mode);
	}

	public void setListNavigationCallbacks(SpinnerAdapter adapter, final OnNavigationListener callback) {
		bar.setListNavigationCallbacks(adapter, new android.app.ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				return callback.onNavigationItemSelected(itemPosition, itemId);
			}
		});
	}

	public int getNavigationItemCount() {
		return bar.getNavigationItemCount();
	}

	public void setSelectedNavigationItem(int position) {
		bar.setSelectedNavigationItem(position);
	}

	public Tab newTab() {
		return new Tab(bar.newTab());
	}

	public void addTab(Tab tab) {
		bar.addTab(tab.tab);
	}

	public void removeAllTabs() {
		bar.removeAllTabs();
	}

	public int getTabCount() {
		return bar.getTabCount();
	}

	public boolean isShowing() {
		return bar.isShowing();
	}

	public void show() {
		bar.show();
	}

	public void hide() {
		bar.hide();
	}
}
