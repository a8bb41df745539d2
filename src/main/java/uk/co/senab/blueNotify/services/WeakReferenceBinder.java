/*
 * Binder that holds its target only weakly, so a bound client can't keep it alive; get returns
 * null once the target is collected. After clear the reference is null, so get then throws
 * NullPointerException.
 */
package uk.co.senab.blueNotify.services;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakReferenceBinder<S> extends Binder {

	private WeakReference<S> s;

	public WeakReferenceBinder(S serviceRef) {
		s = new WeakReference<S>(serviceRef);
	}

	public final void clear() {
		s.clear();
		s = null;
	}

	public final S get() {
		return s.get();
	}

}
