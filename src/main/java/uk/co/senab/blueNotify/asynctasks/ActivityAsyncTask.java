/*
 * Binds a result callback to an activity without keeping that activity alive. It toggles the
 * activity's busy state in the start and result hooks.
 */
package uk.co.senab.blueNotify.asynctasks;

import java.lang.ref.WeakReference;

import uk.co.senab.blueNotify.activity.FPlusActivityInterface;

public abstract class ActivityAsyncTask<T, F extends FPlusActivityInterface> extends DialogHandlerTask<T> {
    
    /**
     * Because the reference is weak, getActivity can return null once the activity is collected,
     * and both hooks then do nothing.
     */
    final WeakReference<F> activityRef;
    final boolean showsProgress;
    
    public ActivityAsyncTask(final F activity) {
        // The single-argument form turns busy-state updates on.
        this(activity, true);
    }
    
    public ActivityAsyncTask(final F activity, final boolean showProgress) {
        // Callbacks are posted through the activity's own handler; the activity must be non-null
        // here.
        super(activity.getHandler());
        activityRef = new WeakReference<F>(activity);
        showsProgress = showProgress;
    }

    @Override
    protected final void onCancelCleanup() {
        if (showsProgress) {
            F f = getActivity();
            if (f != null) {
                f.setBusy(false);
            }
        }
    }

    protected final F getActivity() {
        return activityRef.get();
    }

    @Override
    protected final void onBeforeResult() {
        if (showsProgress) {
            F f = getActivity();
            if (f != null) {
                f.setBusy(true);
            }
        }
    }
}
