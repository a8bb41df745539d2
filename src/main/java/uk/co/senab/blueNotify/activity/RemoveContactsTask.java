/*
 * Deletes, in the background, every raw contact of one fixed account type from the system contacts
 * provider, then confirms with a toast. The toast is shown without checking how many rows were
 * removed.
 */
package uk.co.senab.blueNotify.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;

final class RemoveContactsTask extends FPlusAsyncTask {
    final MainPreferenceActivity activity;

    public RemoveContactsTask(MainPreferenceActivity activity, Context context)
    {
        super(context, true, activity.getString(R.string.loading));
        this.activity = activity;
    }

    @Override
    protected final void onTaskStart() {
    }

    @Override
    protected final void onTaskFinish() {
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {

        ContentResolver localContentResolver = activity.getApplicationContext().getContentResolver();
        // Without the sync-adapter flag the provider only marks rows as deleted for a later sync.
        // The second call with caller_is_syncadapter=true removes them outright.
        localContentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, "account_type = ?", new String[]{"com.handmark.friendcaster.pro.account"});
        localContentResolver.delete(ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build(), "account_type = ?", new String[]{"com.handmark.friendcaster.pro.account"});

        // Always true; neither delete count is checked.
        return true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        AppHelper.showToast(this.context, activity.getString(R.string.synced_contacts_removed), false);
    }
}
