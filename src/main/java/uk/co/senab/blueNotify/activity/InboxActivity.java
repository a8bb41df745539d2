/*
 * Shows the message inbox as a list fragment and routes both thread selection and new-message
 * composition. Choosing a thread either opens a separate thread screen through an fplus URI that
 * carries the whole thread as an extra (single pane), or shows it in a detail fragment in the
 * second pane. A new message starts with a friend picker started for result, and the returned
 * friend id and name go to the list fragment's send dialog.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.KeyguardHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.InboxListFragment;
import uk.co.senab.blueNotify.fragments.InboxThreadListFragment;
import uk.co.senab.blueNotify.model.InboxThread;

public class InboxActivity extends FPlusActivity implements InboxListFragment.OnInboxThreadClickListener {
    @Override
	protected final void setupContent(final Bundle savedInstanceState, Account2 acct) {
		// The layout is set unconditionally, so the inbox is inflated even when the permission
		// dialog below is shown.
		setContentView(R.layout.activity_messages);

        // OK starts a forced login but leaves this activity running; cancelling the dialog (for
        // example with back) finishes the activity instead.
        if (acct.needsLoginForChatPermission(this)) {
    		// Show dialog explaining that chat permission is needed
       		AlertDialog.Builder builder = new AlertDialog.Builder(this);
       		builder.setMessage(R.string.new_chat_permission_message);
       		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
       			@Override
       			public void onClick(DialogInterface dialog, int which) {
		    		Intent intent = new Intent(InboxActivity.this, LoginActivity.class);
					intent.putExtra("force_auth", true);
					intent.putExtra("extra_from_messages", "true");
					startActivity(intent);
       			}
       		});
       		// Set a cancel listener so activity is finished at same time
       		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
       		builder.show();
        }
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		KeyguardHelper.reenableKeyguard();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.inbox_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the send-message item is handled here; every other item falls through to the
		// superclass, and its result is returned.
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.menu_send_message:
				// Opens the 'pick a friend' dialog
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://pickfriend")), 7890);
				handled = true;
				break;
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or any other request code goes to the superclass. A result with no
		// friend id is dropped silently, while a null name is passed on as is.
		if (requestCode == 7890 && resultCode == RESULT_OK) {
			final String friendId = data.getStringExtra("extra_result_friend_id");
			final String friendName = data.getStringExtra("extra_result_friend_name");
			
			if (friendId != null) {
				// The cast relies on the first pane holding the InboxListFragment that
				// createFragment supplies.
				InboxListFragment mFragment = (InboxListFragment) getFirstPaneFragment();
				mFragment.showSendMessageDialog(friendId, friendName);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final Fragment createFragment() {
		return new InboxListFragment();
	}

	@Override
	protected final int getTabIndex() {
		return 5;
	}

	@Override
	public final void onInboxThreadClick(InboxThread thread) {
		final FragmentManager fm = getSupportFragmentManager();

		// InboxThreadActivity reads this same "thread" key back with getSerializableExtra, so the
		// thread is passed whole rather than refetched by id.
		if (isSinglePaneMode()) {
			final String threadID = thread.getId();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://inboxthreaddialog?id=" + threadID));
			intent.putExtra("thread", thread);
			startActivity(intent);
		} else {
			// An existing detail fragment is reused, so repeated clicks only swap its thread; a
			// new one is added only when the pane is empty.
			InboxThreadListFragment mDetailsFragment = (InboxThreadListFragment) fm.findFragmentById(R.id.second_pane);

			if (mDetailsFragment == null) {
				mDetailsFragment = new InboxThreadListFragment();

				fm.beginTransaction()
						.add(R.id.second_pane, mDetailsFragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.commitAllowingStateLoss();
			}

			// The commit above is not executed immediately, so setThread can run on the new
			// fragment before it is attached.
			mDetailsFragment.setThread(thread);
		}
	}

}
