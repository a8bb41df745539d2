package uk.co.senab.blueNotify;

import android.content.Context;

import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;

import java.util.HashMap;

/**
 * Keeps one reference-counted database helper per account ID, stored in the application's session
 * map, so every caller for the same account shares one open helper.
 */
public class DatabaseHelperManager {

	private static Logger logger = LoggerFactory.getLogger(DatabaseHelperManager.class);

	/**
	 * Retrieve or create the helper for our database.
	 * 
	 * supply the ID of a user to obtain the helper associated with their accountID
	 * 
	 * @return The database helper for the application's database.
	 */
	public static synchronized DatabaseHelper getHelper(Context context, String accountId) {
		HashMap<String, HelperHolder> sessions = ((FPlusApplication) context.getApplicationContext()).getSessions();

		HelperHolder holder = sessions.get(accountId);
		if (holder == null) {
			holder = new HelperHolder();
			sessions.put(accountId, holder);
		}

		if (holder.helper == null) {
			if (holder.closed) {
				logger.info("helper has already been closed and is being re-opened.");
			}
			if (context == null) {
				throw new IllegalArgumentException("context argument is null");
			}
			Context appContext = context.getApplicationContext();
			holder.helper = new DatabaseHelper(appContext, accountId);
			logger.debug("Zero instances.  Created helper.");
			// Restart the count at zero because a holder that was released too often can hold a
			// negative count; after the increment below the new helper always starts at 1.
			holder.instanceCount = 0;
		}
		// Every getHelper call must be paired with exactly one release, or the helper stays open
		// or closes under another user.
		holder.instanceCount++;
		logger.debug("helper instance count = {} ", holder.instanceCount);
		return holder.helper;
	}

	/**
	 * Release the helper that was previously returned using a session returned from {@link #getHelper}
	 */
	public static void releaseHelper(Context context, DatabaseHelper helper) {
		// Releases by the helper's own account ID, so it decrements the same holder that getHelper
		// returned.
		releaseHelperByName(context, helper.getAccountId());
	}

	/**
	 * Release the helper that was previously returned using a session returned from {@link #getHelper}
	 */
	public static synchronized void releaseHelperByName(Context context, String accountId) {
		HashMap<String, HelperHolder> sessions = ((FPlusApplication) context.getApplicationContext()).getSessions();
		HelperHolder holder = sessions.get(accountId);
		if (holder != null) {
			holder.instanceCount--;
			logger.debug("helper instance count = {}", holder.instanceCount);
			// The helper is closed only when the last user releases it. The holder stays in the
			// map, so a later getHelper reopens it and logs the reopen.
			if (holder.instanceCount <= 0) {
				if (holder.helper != null) {
					logger.debug("Zero instances.  Closing helper.");
					holder.helper.close();
					holder.helper = null;
					holder.closed = true;
				}
				if (holder.instanceCount < 0) {
					logger.error("Too many calls to release helper.  Instance count = {}", holder.instanceCount);
				}
			}
		}
	}
}
