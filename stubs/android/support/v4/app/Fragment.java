package android.support.v4.app;

import android.app.Activity;
import android.support.v4.view.MenuItem;
import android.support.v4.view.MenuWrapper;

/**
 * Stand-in for ActionBarSherlock 3.x's Fragment: the platform Fragment runs the lifecycle; the host arrives as
 * a SupportActivity and context menu items in the support layer's MenuItem type.
 */
public class Fragment extends android.app.Fragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onAttach((SupportActivity) activity);
	}

	public void onAttach(SupportActivity activity) {
	}

	public final FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}

	@Override
	public final boolean onContextItemSelected(android.view.MenuItem item) {
		return onContextItemSelected(MenuWrapper.wrap(item));
	}

	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}
}
