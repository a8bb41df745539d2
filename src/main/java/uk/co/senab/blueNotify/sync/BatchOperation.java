package uk.co.senab.blueNotify.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Helper for possible batch operations. Mainly used to track Contacts Provider
 * operations and eventually apply them in a batch.
 */
public final class BatchOperation {
	private final String TAG = "BatchOperation";

	// Member
	private final ContentResolver resolver;
	// List for storing the batch operations
	ArrayList<ContentProviderOperation> operations;

	/**
	 * The context is not kept.
	 */
	public BatchOperation(Context context, ContentResolver resolver) {
		this.resolver = resolver;
		operations = new ArrayList<ContentProviderOperation>();
	}

	public final void add(ContentProviderOperation cpo) {
		operations.add(cpo);
	}

	public final void execute() {
		// An empty list skips the provider call entirely.
		if (operations.size() == 0) {
			return;
		}

		try {
			// All queued operations go to the Contacts authority in a single call.
			resolver.applyBatch(ContactsContract.AUTHORITY, operations);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "storing contact data failed", e);
		} catch (RemoteException e) {
			Log.e(TAG, "storing contact data failed", e);
		}
		// The list is cleared even after a failure, so failed operations are dropped rather than
		// retried.
		operations.clear();
	}

}
