package android.support.v4.app;

/**
 * Stand-in for ActionBarSherlock 3.x's SupportActivity: what a fragment's host offers in the support layer.
 */
public interface SupportActivity {

	FragmentManager getSupportFragmentManager();

	ActionBar getSupportActionBar();
}
