/*
 * Sends a chat message over XMPP in the background using the access token of the fragment's
 * account, then reports the outcome with a toast. The parameters are the recipient username, then
 * the message text.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import org.a.a.ab;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.xmpp.XmppConnection;
import com.handmark.friendcaster.account.Account2;

final class SendMessageTask extends FPlusAsyncTask {
	final ProfileInfoFragment fragment;

	private Boolean sendMessage(String... params) {
		final String username = params[0];
		final String message = params[1];

		final Account2 account = fragment.getAccount();

		// Stays false when any input or the account is null, or when connecting, logging in or
		// sending throws ab.
		Boolean result = false;

		if (username != null && message != null && account != null) {
			final XmppConnection connection = new XmppConnection(account.getAccessToken());
			// Connect, login and send must run in this order; the finally block disconnects after
			// success and after either caught exception, including the early return.
			try {
				connection.connect();
				connection.login();
				connection.sendMessage(username, message);

				result = true;
			} catch (ab e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return false;
			} finally {
				connection.disconnect();
			}
		}

		return result;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Expects at least two String parameters: the username first, then the message.
		return sendMessage((String) params[0], (String) params[1]);
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Boolean success = (Boolean) result;

		super.onPostExecute(success);

		if (success) {
			AppHelper.showToast(context, "Message sent", false);
		} else {
			AppHelper.showToast(context, "Unable to send message", false);
		}
	}

	@Override
	protected final void onTaskFinish() {}

	@Override
	protected final void onTaskStart() {}

	public SendMessageTask(ProfileInfoFragment fragment, Context context) {
		super(context, true, fragment.getString(R.string.loading));
		this.fragment = fragment;
	}
}
