package uk.co.senab.blueNotify.activity;

import android.os.Handler;

/**
 * What fragments and tasks ask of the activity hosting them.
 */
public interface FPlusActivityInterface {

	/** Loads the content again, from Facebook when refreshing is true. */
	void setRefreshing(boolean refreshing);

	/** setBusy(false) marks a task as started, setBusy(true) as finished. */
	void setBusy(boolean done);

	/** The side navigation asked to be hidden. */
	void onDataChanged();

	Handler getHandler();
}
