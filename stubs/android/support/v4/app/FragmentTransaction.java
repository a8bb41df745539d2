/*
 * Each method forwards to the wrapped platform transaction and returns this for chaining. The
 * commit methods return the platform's result.
 */
package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentTransaction: hands on to a platform FragmentTransaction.
 */
public class FragmentTransaction {

	public static final int TRANSIT_FRAGMENT_OPEN = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;

	private final android.app.FragmentTransaction transaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	public FragmentTransaction add(Fragment fragment, String tag) {
		transaction.add(fragment, tag);
		return this;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		transaction.add(containerViewId, fragment);
		return this;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		transaction.add(containerViewId, fragment, tag);
		return this;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		transaction.replace(containerViewId, fragment);
		return this;
	}

	public FragmentTransaction remove(Fragment fragment) {
		transaction.remove(fragment);
		return this;
	}

	public FragmentTransaction attach(Fragment fragment) {
		transaction.attach(fragment);
		return this;
	}

	public FragmentTransaction detach(Fragment fragment) {
		transaction.detach(fragment);
		return this;
	}

	public FragmentTransaction setTransition(int transit) {
		transaction.setTransition(transit);
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		transaction.addToBackStack(name);
		return this;
	}

	public int commit() {
		return transaction.commit();
	}

	public int commitAllowingStateLoss() {
		return transaction.commitAllowingStateLoss();
	}
}
