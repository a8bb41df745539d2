/*
 * Shows the first unread notification of the active account and lets the user open it, comment on
 * it or close the popup. showNotifications reads the unread list from the account's database
 * helper, releases the helper and finishes the activity when nothing is there. It runs on first
 * creation and again on each new intent. The open button and a posted comment both broadcast a
 * press intent for the shown notification. The comment dialog is built once in onCreate and shown
 * on demand.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.services.FacebookService;

/**
 * The popup shown when notifications arrive (action uk.co.senab.blueNotify.action.POPUP): the newest unread
 * notification of the active account, to open, to comment on or to close.
 */
public class PopupActivity extends Activity implements View.OnClickListener {

	FacebookService notificationService;
	List<FbNotification> notifications;
	FbNotification currentNotification;
	AlertDialog commentDialog;
	EditText commentInput;
	private Account2 account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		findViewById(R.id.popup_open).setOnClickListener(this);
		findViewById(R.id.popup_comment).setOnClickListener(this);
		findViewById(R.id.popup_close).setOnClickListener(this);
		commentInput = new EditText(this);
		// The dialog and its input are made once here and reused each time the comment button is
		// pressed.
		commentDialog = new AlertDialog.Builder(this).setView(commentInput)
				.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed text is the task's only parameter; the activity is passed both
						// as the owner and as the context.
						new PostCommentTask(PopupActivity.this, PopupActivity.this).execute(new String[] { commentInput
								.getText().toString() });
					}
				}).create();
		showNotifications();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reaching the running popup reloads the list, so the shown item is again the
		// first unread one.
		showNotifications();
	}

	private void showNotifications() {
		account = AccountManager2.getActiveAccount(this);
		// Cleared first so that a missing account or a failed query leaves null and reaches
		// finish() below, instead of showing an older list.
		notifications = null;
		if (account != null) {
			notificationService = new FacebookService(this, account, null);
			try {
				notifications = FbNotification.getUnread(DatabaseHelperManager.getHelper(this, account.getUserId()));
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Released in finally so the helper taken by this user id is given back whether or
				// not the query threw.
				DatabaseHelperManager.releaseHelperByName(this, account.getUserId());
			}
		}
		if (notifications == null || notifications.isEmpty()) {
			finish();
			return;
		}
		currentNotification = notifications.get(0);
		((TextView) findViewById(R.id.popup_text)).setText(currentNotification.getText());
		// With no target id the comment button is GONE, taking no room in the layout.
		findViewById(R.id.popup_comment).setVisibility(
				currentNotification.getTargetId() != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.popup_open:
				// Needs currentNotification and account, which showNotifications set before the
				// buttons could be pressed.
				sendBroadcast(IntentFactory.notifPressIntent(currentNotification.getNotificationId(),
						account.getUserId(), true, true));
				finish();
				break;
			case R.id.popup_comment:
				commentDialog.show();
				break;
			// Reached by popup_close and by any other view id.
			default:
				finish();
		}
	}

	/** A comment was posted on the current notification's item: the notification counts as read. */
	static void markNotificationRead(PopupActivity activity) {
		// Same intent as the open button except that the third argument is false.
		activity.sendBroadcast(IntentFactory.notifPressIntent(activity.currentNotification.getNotificationId(),
				activity.account.getUserId(), false, true));
	}
}
