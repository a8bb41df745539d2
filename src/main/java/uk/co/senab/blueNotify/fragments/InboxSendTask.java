/*
 * Sends one chat message over XMPP with the account's access token and shows a toast saying
 * whether it went out. doInBackground takes the recipient and message as its first two arguments;
 * sendMessage connects, logs in and sends in that order, and reports false if the recipient,
 * message or account is null or a step throws an XmppException or IllegalStateException. Refresh
 * is off while sending.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import com.handmark.friendcaster.account.Account2;

import org.messaging.xmpp.XmppException;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.xmpp.XmppConnection;

final class InboxSendTask extends FPlusAsyncTask {

	final InboxListFragment fragment;

	@Override
	protected void onTaskStart() {
		// Disable refresh while we are sending
		fragment.setRefreshEnabled(false);
	}

	@Override
	protected void onTaskFinish() {
		// Enable refresh again
		fragment.setRefreshEnabled(true);
	}

	public InboxSendTask(InboxListFragment fragment, Context context) {
		super(context, true, fragment.getString(R.string.loading));
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return sendMessage((String) arg0[0], (String) arg0[1]);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((Boolean) result);

		if ((Boolean) result) {
			AppHelper.showToast(context, "Message sent", false);
		} else {
			AppHelper.showToast(context, "Unable to send message", false);
		}
	}

	private Boolean sendMessage(String... args) {
		String recipient = args[0];
		String message = args[1];
		Boolean success = false;

		Account2 acc = fragment.getAccount();

		// With any of the three null, no connection is opened and false is returned.
		if ((null != recipient) && (null != message) && (null != acc)) {

			XmppConnection xmpp = new XmppConnection(acc.getAccessToken());
			try {
				// Connect to XMPP server
				xmpp.connect();

				// Log into the server
				xmpp.login();

				// Send message to user
				xmpp.sendMessage(recipient, message);

				// Reached only when connect, login and sendMessage all return without throwing.
				success = true;

			} catch (XmppException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				success = false;
			} finally {
				// Disconnect runs in finally, so the connection is closed after success and
				// failure alike.
				xmpp.disconnect();
			}
		}

		return success;
	}

}
