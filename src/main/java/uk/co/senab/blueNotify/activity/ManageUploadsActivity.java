/*
 * Shows two tabs of UploadsListFragment, in progress and completed, and binds to
 * PhotoUploadService, registering itself as its upload listener. When the service connects, and
 * whenever the queue changes, the in-progress tab takes the queue and the completed tab reloads.
 * Progress updates go only to the in-progress row. A click on a completed upload opens it by its
 * Facebook id. Unbinding in onDestroy also detaches the listener.
 */
package uk.co.senab.blueNotify.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActionBar;
import android.support.v4.view.ViewPager;

import java.util.Queue;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.UploadsListFragment;
import uk.co.senab.blueNotify.fragments.listeners.ActionBarTabPagerAdapter;
import uk.co.senab.blueNotify.model.PhotoUpload;
import uk.co.senab.blueNotify.services.PhotoUploadService;
import uk.co.senab.blueNotify.services.ServiceBinder;
import uk.co.senab.blueNotify.services.UploadListener;

/**
 * The uploads (fplus://manageuploads, extra tab): the ones in progress, from the PhotoUploadService's queue, and
 * the completed ones; a completed photo opens full screen, a completed video in a player (OpenVideoTask).
 */
public class ManageUploadsActivity extends FPlusActivity implements UploadListener,
		UploadsListFragment.OnUploadClickListener {

	/**
	 * Set by handleIntent from the tab extra, defaulting to 0; setupContent selects the tab whose
	 * index matches.
	 */
	private int tabIndex = 0;
	/**
	 * Index 0 is in progress and 1 is completed; the index is also each fragment's type argument.
	 */
	private final UploadsListFragment[] tabs = new UploadsListFragment[2];
	/**
	 * Non-null only while bound: set on connection and cleared on disconnect.
	 */
	PhotoUploadService uploadService;

	private final ServiceConnection uploadConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			uploadService = ((ServiceBinder) binder).getService();
			uploadService.setUploadListener(ManageUploadsActivity.this);
			// Fills the lists at once from the current queue rather than waiting for the first
			// change.
			onUploadsChanged(uploadService.getUploadQueue());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			uploadService = null;
		}
	};

	@Override
	protected final void handleIntent(Intent intent) {
		tabIndex = intent.getIntExtra("tab", 0);
	}

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.activity_manage_uploads);

		final ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Clears any tabs left on the bar before these two are added.
		bar.removeAllTabs();
		ActionBarTabPagerAdapter adapter = new ActionBarTabPagerAdapter(getSupportFragmentManager(), bar,
				(ViewPager) findViewById(R.id.view_pager));
		for (int type = 0; type < tabs.length; type++) {
			Bundle args = new Bundle();
			args.putInt("type", type);
			tabs[type] = new UploadsListFragment();
			tabs[type].setHeaderVisible(false);
			tabs[type].setArguments(args);
			// The last argument selects this tab when its index equals tabIndex.
			adapter.addTab(bar.newTab().setText(type == 0 ? R.string.in_progress : R.string.completed), tabs[type],
					tabIndex == type);
		}

		// BIND_AUTO_CREATE creates the service if needed; the binder arrives in uploadConnection.
		bindService(new Intent(this, PhotoUploadService.class), uploadConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Unbinds only when connected, and first removes this activity as the service's listener.
		if (uploadService != null) {
			uploadService.setUploadListener(null);
			unbindService(uploadConnection);
		}
		super.onDestroy();
	}

	@Override
	public final void onUploadUpdated(Queue<PhotoUpload> uploadQueue, PhotoUpload upload) {
		// Skipped for a null upload or while the in-progress fragment is not attached.
		if (upload != null && tabs[0].isAdded()) {
			tabs[0].updateRowProgress(upload);
		}
	}

	@Override
	public final void onUploadsChanged(Queue<PhotoUpload> uploadQueue) {
		tabs[0].setUploads(uploadQueue);
		tabs[0].refreshList();
		tabs[1].reload();
	}

	@Override
	public final void onUploadClick(PhotoUpload upload) {
		if (upload.isPhoto()) {
			// A photo opens as a view intent on its URL; anything else is handled as a video by
			// OpenVideoTask.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IntentFactory.photoUrl(upload.getFbId()))));
		} else {
			new OpenVideoTask(this, this).execute(upload.getFbId());
		}
	}
}
