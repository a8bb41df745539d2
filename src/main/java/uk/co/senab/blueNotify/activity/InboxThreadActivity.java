/*
 * Dialog-style screen that shows a single inbox thread. initViews adds a thread list fragment to
 * the content pane, and setupContent runs the same chat-permission check as the inbox.
 * handleIntent then passes the serialized thread from the launching intent to that fragment. It
 * dereferences threadFragment, so it relies on initViews having run first.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.InboxThreadListFragment;
import uk.co.senab.blueNotify.model.InboxThread;

public class InboxThreadActivity extends FPlusDialogFragmentActivity {

    public InboxThreadActivity() {
        // The flag is set in the constructor, so it is in place before any lifecycle method of the
        // activity runs.
        noTitle = true;
    }

    /*
     * Set refreshing to do nothing. No pull to refresh here.
     */
    @Override
    public final void setRefreshing(boolean refreshing) {
    }

    /**
     * Null until initViews assigns it; handleIntent uses it without a null check.
     */
    InboxThreadListFragment threadFragment;
	@Override
	protected final void initViews() {
        threadFragment = new InboxThreadListFragment();

        getSupportFragmentManager()
        	.beginTransaction()
        	.add(R.id.content_pane, threadFragment)
        	.commitAllowingStateLoss();
	}

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 acct) {
        // OK starts a forced login without closing this screen, while cancelling the dialog
        // finishes the activity.
        if (acct.needsLoginForChatPermission(this)) {
    		// Show dialog explaining that chat permission is needed
       		AlertDialog.Builder builder = new AlertDialog.Builder(this);
       		builder.setMessage(R.string.new_chat_permission_message);
       		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
       			@Override
       			public void onClick(DialogInterface dialog, int which) {
		    		Intent intent = new Intent(InboxThreadActivity.this, LoginActivity.class);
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
	protected final void handleIntent(Intent intent) {
		Intent i = getIntent();
		// This is the extra that InboxActivity adds in single-pane mode; if it is missing, the
		// fragment is simply given no thread.
		InboxThread thread = (InboxThread) i.getSerializableExtra("thread");

		if (thread != null) {
			threadFragment.setThread(thread);
		}
	}
}
