package android.support.v4.app;

/**
 * Stand-in for ActionBarSherlock 3.x's FragmentMapActivity (its maps plugin): a FragmentActivity that hosts a
 * map, asked by the map service whether it shows a route.
 */
public abstract class FragmentMapActivity extends FragmentActivity {

	protected abstract boolean isRouteDisplayed();
}
