package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager: hands on to the platform FragmentManager of the host.
 */
public class FragmentManager {

	private final android.app.FragmentManager manager;

	FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(manager.beginTransaction());
	}

	public Fragment findFragmentById(int id) {
		return (Fragment) manager.findFragmentById(id);
	}

	public Fragment findFragmentByTag(String tag) {
		return (Fragment) manager.findFragmentByTag(tag);
	}

	public boolean popBackStackImmediate() {
		return manager.popBackStackImmediate();
	}

	public boolean executePendingTransactions() {
		return manager.executePendingTransactions();
	}
}
