/*
 * Binds a result callback to a fragment held weakly, toggling the fragment's loading state in the
 * start and result hooks. Both hooks do nothing once the fragment has been collected.
 */
package uk.co.senab.blueNotify.asynctasks;

import java.lang.ref.WeakReference;

import uk.co.senab.blueNotify.fragments.FPlusFragment;

public abstract class FragmentAsyncTask<F extends FPlusFragment, T> extends DialogHandlerTask<T> {
    
    final WeakReference<F> fragmentRef;
    final boolean showsProgress;
    
    public FragmentAsyncTask(final F fragment) {
        this(fragment, true);
    }
    
    public FragmentAsyncTask(final F fragment, final boolean showProgress) {
        // The fragment is dereferenced for its handler before the weak reference is made, so it
        // must be non-null.
        super(fragment.getHandler());
        fragmentRef = new WeakReference<F>(fragment);
        showsProgress = showProgress;
    }

    @Override
    protected void onCancelCleanup() {
        if (showsProgress) {
            F f = getFragment();
            if (f != null) {
                f.setLoading(false);
            }
        }
    }

    protected final F getFragment() {
        return fragmentRef.get();
    }

    @Override
    protected final void onBeforeResult() {
        if (showsProgress) {
            F f = getFragment();
            if (f != null) {
                f.setLoading(true);
            }
        }
    }
}
