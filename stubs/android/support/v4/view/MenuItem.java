package android.support.v4.view;

/**
 * Stand-in for ActionBarSherlock 3.x's MenuItem: the platform menu item seen through the support layer's type
 * (see MenuWrapper).
 */
public interface MenuItem extends android.view.MenuItem {

	/** A click listener that the platform menu accepts and that receives the support layer's MenuItem. */
	abstract class OnMenuItemClickListener implements android.view.MenuItem.OnMenuItemClickListener {

		public abstract boolean onMenuItemClick(MenuItem item);

		@Override
		public final boolean onMenuItemClick(android.view.MenuItem item) {
			return onMenuItemClick(MenuWrapper.wrap(item));
		}
	}
}
