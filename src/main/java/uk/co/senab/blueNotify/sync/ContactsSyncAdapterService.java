package uk.co.senab.blueNotify.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service used by the Sync Framework to perform contacts sync.
 */
public class ContactsSyncAdapterService extends Service {

	private static final Object syncAdapterLock = new Object();
	private static ContactsSyncAdapter syncAdapter = null;

	/**
	 * Thread-safe constructor, creates static {@link ContactsSyncAdapter} instance.
	 */
	@Override
	public void onCreate() {
		// The lock ensures concurrent onCreate calls build only one adapter, which is held
		// statically and shared by all service instances.
		synchronized (syncAdapterLock) {
			if (syncAdapter == null) {
				syncAdapter = new ContactsSyncAdapter(getApplicationContext());
			}
		}
	}

	/**
	 * Binder for SyncAdapter.
	 * <p>
	 * The returned {@link IBinder} is used to perform RPC into our SyncAdapter.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// onCreate always runs before onBind, so syncAdapter is set by this point.
		return syncAdapter.getSyncAdapterBinder();
	}
}
