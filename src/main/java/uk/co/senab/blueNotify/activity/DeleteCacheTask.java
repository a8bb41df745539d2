/*
 * Deletes the cache in the background while a progress message is shown, then reports how many
 * items were deleted in a toast. The background call's result is cast to Integer and appended to
 * the localized "deleted" label.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;

final class DeleteCacheTask extends FPlusAsyncTask {
    final MainPreferenceActivity activity;

    public DeleteCacheTask(MainPreferenceActivity activity, Context context) {
        super(context, true, activity.getString(R.string.delete_cache));
        this.activity = activity;
    }

    @Override
    protected final void onTaskStart() {
    }

    @Override
    protected final void onTaskFinish() {
    }

    @Override
    protected final Object doInBackground(Object[] varArgs) {
        activity.getApplicationContext();
        return greendroid.a.c.a().b();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer paramInteger = (Integer) result;
        super.onPostExecute(paramInteger);
        // The Integer is unboxed without a null check, so the background call must return a
        // non-null value.
        AppHelper.showToast(activity, activity.getString(R.string.deleted) + " " + paramInteger.intValue(), false);
    }

}
