/*
 * Shows the inbox as a list of message threads. Each row gives the snippet author's picture, the
 * latest snippet, a short recipients line and the update time. loadData starts InboxLoadTask to
 * fetch the threads, and the adapter built in createAdapter draws rows from the base class's list
 * items. Choosing a thread is passed to the attached activity when it implements
 * OnInboxThreadClickListener, and tapping a row's picture opens that author's profile.
 * showSendMessageDialog collects a new message and hands it to InboxSendTask.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.InboxThread;

public class InboxListFragment extends FPlusListFragment
		implements View.OnClickListener {

	/**
	 * Implemented by the host activity to learn which thread was chosen; onAttach picks it up.
	 */
	public static interface OnInboxThreadClickListener {
		public void onInboxThreadClick(InboxThread thread);
	}

	FPlusListAdapter adapter;

	/**
	 * Stays null when the activity does not implement the callback, and notifyThreadClicked then
	 * drops thread selections.
	 */
	private OnInboxThreadClickListener listener;

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemSelected(Serializable seriazable) {
		notifyThreadClicked((InboxThread) seriazable);
	}

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		// A failed cast is caught and ignored, so the fragment still attaches to any activity and
		// only the callback is lost.
		try {
			listener = (OnInboxThreadClickListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public final void loadData(boolean clearCache) {
		// The clear-cache flag is boxed and travels as the task's single argument.
		new InboxLoadTask(this, getActivity()).execute(Boolean.valueOf(clearCache));
	}

	@Override
	protected final void createAdapter() {
		// Both formats are read once per adapter from the user's locale settings, not on every
		// row.
		final DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getActivity());
		final DateFormat tf = android.text.format.DateFormat.getTimeFormat(getActivity());

		adapter = new FPlusListAdapter() {

			// Read once when the adapter is built and passed as the second argument to every
			// picture load in getView.
			final String placeholderUrl = getCacheKey();
			final String currentUserId = getAccount().getUserId();
			final DateFormat mediumDateFormat = df;
			final DateFormat timeFormat = tf;

			@SuppressWarnings("unchecked")
			@Override
			public final View getView(int position, View convertView,
					ViewGroup parent) {

				AsyncImageView iconView = null;
				boolean reusingConvertView = false;

				// If the convert view is non-null, make sure its an object we
				// were inflating!
				if (convertView != null) {
					// A recycled view counts as a usable row only if it contains the inbox icon;
					// any other layout is replaced by a freshly inflated row.
					iconView = (AsyncImageView) convertView.findViewById(R.id.inbox_icon);

					if (iconView != null) {
						reusingConvertView = true;
					}
				}

				if (!reusingConvertView) {
					if (getInflater() == null) {
						// Without an inflater no row can be built, so null is returned to the
						// list.
						return null;
					} else {
						convertView = getInflater().inflate(R.layout.inbox_list_item, null);
						iconView = (AsyncImageView) convertView.findViewById(R.id.inbox_icon);
					}
				}

				InboxThread item = (InboxThread) getListItem(position);

				TextView lastMessageText = (TextView) convertView.findViewById(R.id.last_message_text);

				// Threads without a snippet hide the line, so a recycled row never keeps the
				// previous thread's text.
				if (item.getSnippet() != null) {
					lastMessageText.setText(item.getSnippet());
					lastMessageText.setVisibility(View.VISIBLE);
				} else {
					lastMessageText.setVisibility(View.GONE);
				}

				trackImageView(iconView);

				String snippetAuthorPictureUrl = AppHelper.buildPictureUrl(true, item.getSnippetAuthorId(), 1);
				iconView.setUrl(snippetAuthorPictureUrl, placeholderUrl);
				// The author id stored on the tag is what onClick reads to open a profile.
				iconView.setTag(item.getSnippetAuthorId());
				iconView.setOnClickListener(InboxListFragment.this);

				TextView recipsText = (TextView) convertView.findViewById(R.id.recipients_text);
				recipsText.setText(buildRecipientsText(getActivity(), item, currentUserId));

				TextView dateText = (TextView) convertView.findViewById(R.id.last_updated_text);
				// Date and time come from the same updated time, joined by a space.
				dateText.setText(mediumDateFormat.format(item.getUpdatedTime()) + " "
						+ timeFormat.format(item.getUpdatedTime()));

				return convertView;
			}
		};

		super.setAdapter(adapter);
	}

	/**
	 * Builds a comma-separated list of up to three names other than the current user, in HashMap
	 * iteration order. For entries {me, Ann, Bob} with me as the current user, the loop appends
	 * "Ann, " and "Bob, ". numRecips is 3, which is not over 3, so the trailing separator is cut
	 * and the result is "Ann, Bob". A null map gives an empty string.
	 */
	static final String buildRecipientsText(Context c, InboxThread thread, String currentUserId) {
		HashMap<String, String> recipMap = thread.getRecipients();

		StringBuilder recipsText = new StringBuilder(32);

		if (recipMap != null) {
			final int MAX_USERS = 3;
			final int numRecips = recipMap.size();
			int i = 0;

			for (Map.Entry<String, String> entry : recipMap.entrySet()) {
				// A null currentUserId disables the skip, so every entry is eligible.
				if (currentUserId != null && entry.getKey().equals(currentUserId)) {
					continue;
				}

				recipsText.append(entry.getValue());
				recipsText.append(", ");

				// i counts only appended names, so skipped entries do not use up one of the three
				// slots.
				if (++i == MAX_USERS) {
					break;
				}
			}

			// The remainder is the full map size minus three, and that size includes any skipped
			// current user. With five entries, other is 5 - 3 = 2, and the plural text follows the
			// last ", " unchanged. Otherwise the length check keeps an empty builder from being
			// trimmed.
			if (numRecips > MAX_USERS) {
				int other = numRecips - MAX_USERS;
				recipsText.append(c.getResources().getQuantityString(R.plurals.number_other_message_recipients, other,
						other));
			} else if (recipsText.length() >= 2) {
				// Remove extra ", "
				recipsText.replace(recipsText.length() - 2, recipsText.length(), "");
			}
		}

		return recipsText.toString();
	}

	@Override
	public final void reloadIfEmpty() {
		// Nothing is loaded until the list view exists and the fragment is attached.
		if (getListView() == null || !isAdded())
			return;

		loadData(false);
	}

	@Override
	public void onClick(View v) {
		// Row icons are tagged with an author id in getView; a view with no tag does nothing.
		String tag = (String) v.getTag();

		if (tag != null) {
			startActivity(IntentFactory.profileIntent(tag, false));
		}
	}

	public final void showSendMessageDialog(final String to, String recipientsName) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		// Inflate the message input layout
		View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.send_message_dialog, null);

		final EditText messageInput = (EditText) view.findViewById(R.id.message_input);

		// Add views to Builder
		dialog.setView(view);

		// Finish builder setup
		dialog.setIcon(android.R.drawable.ic_menu_edit);
		dialog.setTitle(getString(R.string.send_inbox_message) + " to " + recipientsName);
		dialog.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Whitespace-only input trims to empty and gets a toast instead of being sent.
				String message = messageInput.getText().toString().trim();

				if (message != null && message.length() > 0) {
					new InboxSendTask(InboxListFragment.this, getActivity()).execute(to, message);
				} else {
					AppHelper.showToast(getActivity(), "Cannot send empty message", false);
				}
			}
		});
		dialog.setNegativeButton(R.string.quit_button, null);

		AlertDialog dlg = dialog.create();
		// Pan mode shifts the dialog so the input field stays above the soft keyboard.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dlg.show();
	}

	private void notifyThreadClicked(InboxThread thread) {
		if (listener != null) {
			listener.onInboxThreadClick(thread);
		}
	}
}
