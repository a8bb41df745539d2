/*
 * Shows one inbox thread as chat bubbles, with a reply box in a footer below the list. setThread
 * stores the thread and triggers a load, and InboxThreadLoadTask fetches messages, given a
 * timestamp when older history is wanted. The adapter puts each message on the right when the
 * current user wrote it and on the left otherwise. Scrolling to the top asks for earlier messages
 * using the first item's creation time. Replies go through InboxThreadSendTask to the other
 * recipient, or through a Facebook login dialog that carries the text to MessageReplyHandler when
 * no recipient id is found.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.facebook.android.FbDialog;

import greendroid.widget.AsyncImageView;

import java.net.URLEncoder;
import java.text.DateFormat;

import uk.co.senab.blueNotify.AnalyticsTracker;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.InboxThread;
import uk.co.senab.blueNotify.model.InboxThreadMessage;

public class InboxThreadListFragment extends FPlusListFragment<InboxThreadMessage> {

	/**
	 * Null until setThread is called, and loadMessages does nothing while it is null.
	 */
	InboxThread thread;

	FPlusListAdapter adapter;

	ImageButton sendButton;
	EditText messageInput;
	private ViewGroup footerView;

	/**
	 * First-visible position that last triggered a history load. -1 means none has happened yet,
	 * so the first time row 0 shows, a load starts.
	 */
	int lastScrollPosition = -1;

	@Override
	public final void loadData(boolean clearCache) {
		// The clear-cache flag is passed on as keepPrevious, with -1 as the timestamp where
		// onScroll passes a message time instead.
		loadMessages(clearCache, -1);
	}

	public final void loadMessages(boolean keepPrevious, long timestamp) {
		if (thread != null) {
			new InboxThreadLoadTask(this, getActivity(), timestamp).execute(Boolean.valueOf(keepPrevious));
		}
	}

	public final void setThread(InboxThread thread) {
		this.thread = thread;

		// Asks the base class to reload now that a thread is there to query.
		reloadIfEmpty();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The reply footer is inflated on its own and put into the below_list_layout frame, not
		// added to the list itself.
		footerView = (ViewGroup) inflater.inflate(R.layout.comment_post_footer, null);

		sendButton = (ImageButton) footerView.findViewById(R.id.commentSubmitButton);
		sendButton.setEnabled(false);

		messageInput = (EditText) footerView.findViewById(R.id.commentEditText);
		messageInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean b = false;

				// Only the keyboard's send action is consumed; any other action returns false so
				// default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String message = messageInput.getText().toString();

					if (message != null && message.length() > 0) {
						AnalyticsTracker.logHitAsync("message_reply", true, false);

						// A null recipient id sends the text down the login dialog path instead of
						// the send task.
						String to = thread.getOtherRecipientId(getAccount().getUserId());

						if (to != null) {
							new InboxThreadSendTask(InboxThreadListFragment.this, getActivity()).execute(to, message);
						} else {
							openFacebookLogin(message);
						}
					}

					// The input is cleared whether or not anything was sent, including when it was
					// empty.
					messageInput.getText().clear();
					b = true;
				}

				return b;
			}
		});

		// Repeats the editor-action send logic above, so a change to one should be made to the
		// other as well.
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = messageInput.getText().toString();

				if (message != null && message.length() > 0) {
					AnalyticsTracker.logHitAsync("message_reply", true, false);

					String to = thread.getOtherRecipientId(getAccount().getUserId());

					if (to != null) {
						new InboxThreadSendTask(InboxThreadListFragment.this, getActivity()).execute(to, message);
					} else {
						openFacebookLogin(message);
					}
				}

				messageInput.getText().clear();
			}
		});

		FrameLayout below = (FrameLayout) v.findViewById(R.id.below_list_layout);
		below.addView(footerView);

		return v;
	}

	private void openFacebookLogin(String message) {
		// The thread's mobile page becomes the login URL's next target, and it is URL-encoded so
		// it travels as one query parameter.
		String facebookRedirect = "http://m.facebook.com/messages/read?tid=id." + thread.getId();

		String url = "http://m.facebook.com/login.php?next="
				+ URLEncoder.encode(facebookRedirect);

		// MessageReplyHandler receives this fragment and the text that could not be sent directly.
		FbDialog login = new FbDialog(getActivity(), url, new MessageReplyHandler(this, message));
		login.b();
		login.a();

		login.show();
		login.hide();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHeaderTitle(R.string.message);

		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires only when there are visible rows, row 0 is first, and 0 was not the last
				// trigger position. Repeated scroll callbacks at the top therefore do not start a
				// new load each time.
				if (visibleItemCount > 0 && firstVisibleItem == 0 && firstVisibleItem != lastScrollPosition) {
					lastScrollPosition = firstVisibleItem;

					// The top message's creation time is passed as the timestamp, and keepPrevious
					// is true so the messages already loaded are kept.
					InboxThreadMessage msg = items.get(firstVisibleItem);

					if (msg != null) {
						loadMessages(true, msg.getCreatedTime());
					}
				}
			}
		});
	}

	@Override
	protected final void createAdapter() {
		// Zero divider height lets the bubbles sit without list separators between them.
		getListView().setDividerHeight(0);

		final DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getActivity());
		final DateFormat tf = android.text.format.DateFormat.getTimeFormat(getActivity());

		adapter = new FPlusListAdapter() {

			final String placeholderUrl = getCacheKey();
			// Compared with each message's author id to decide which side the bubble is drawn on.
			final String currentUserId = getAccount().getUserId();

			final DateFormat mediumDateFormat = df;
			final DateFormat timeFormat = tf;

			@SuppressWarnings("unchecked")
			@Override
			public final View getView(int position, View convertView,
					ViewGroup parent) {

				AsyncImageView myIconView = null;
				AsyncImageView theirIconView = null;
				// Starts true and is cleared when there is no view to recycle or it lacks either
				// picture view, so only a bubble row is ever reused.
				boolean reusingConvertView = true;

				// If the convert view is non-null, make sure its an object we
				// were inflating!
				if (convertView != null) {
					myIconView = (AsyncImageView) convertView.findViewById(R.id.myPic);
					theirIconView = (AsyncImageView) convertView.findViewById(R.id.theirPic);

					if (myIconView == null || theirIconView == null) {
						reusingConvertView = false;
					}
				} else {
					reusingConvertView = false;
				}

				if (!reusingConvertView) {
					if (getInflater() == null) {
						return null;
					} else {
						convertView = getInflater().inflate(R.layout.inbox_bubble_list_item, null);
						myIconView = (AsyncImageView) convertView.findViewById(R.id.myPic);
						theirIconView = (AsyncImageView) convertView.findViewById(R.id.theirPic);
					}
				}

				InboxThreadMessage item = (InboxThreadMessage) getListItem(position);

				final String authorPicUrl = AppHelper.buildPictureUrl(true, item.getAuthorId(), 1);

				ViewGroup messageLayout = (ViewGroup) convertView.findViewById(R.id.messageLayout);

				// Own messages show the right picture and the right bubble, and others show the
				// left ones. Both pictures have their visibility set every time because a recycled
				// row may have shown the other side.
				if (currentUserId.equals(item.getAuthorId())) {
					theirIconView.setVisibility(View.GONE);
					myIconView.setVisibility(View.VISIBLE);
					myIconView.setUrl(authorPicUrl, placeholderUrl);

					trackImageView(myIconView);

					// The bubble drawable is resolved from a theme attribute, so it follows the
					// active theme.
					messageLayout.setBackgroundDrawable(getActivity().getTheme()
							.obtainStyledAttributes(new int[] { R.attr.chatBubbleRight }).getDrawable(0));
				} else {
					myIconView.setVisibility(View.GONE);
					theirIconView.setVisibility(View.VISIBLE);
					theirIconView.setUrl(authorPicUrl, placeholderUrl);

					trackImageView(theirIconView);

					messageLayout.setBackgroundDrawable(getActivity().getTheme()
							.obtainStyledAttributes(new int[] { R.attr.chatBubbleLeft }).getDrawable(0));
				}

				TextView messageBody = (TextView) convertView.findViewById(R.id.messageText);
				messageBody.setText(item.getBody());
				// Linkify runs after setText so web addresses, emails, phone numbers and map
				// addresses in the body become tappable.
				Linkify.addLinks(messageBody, Linkify.ALL);

				TextView dateText = (TextView) convertView.findViewById(R.id.last_updated_text);
				dateText.setText(mediumDateFormat.format(item.getCreatedTime()) + " "
						+ timeFormat.format(item.getCreatedTime()));

				TextView authorText = (TextView) convertView.findViewById(R.id.message_author_text);
				authorText.setText(item.getAuthorName());

				RelativeLayout linkLayout = (RelativeLayout) convertView.findViewById(R.id.link_layout);

				// Only media of type "link" fills the preview, and its URL goes on the tag for
				// linkClickListener. Other rows hide the preview and drop its listener, so a
				// recycled row cannot open an old link.
				if (item.getMedia() != null && "link".equals(item.getMedia().getType())) {
					AsyncImageView linkIcon = (AsyncImageView) linkLayout.findViewById(R.id.link_picture);
					linkIcon.setUrl(item.getMedia().getPictureUrl());

					TextView linkName = (TextView) linkLayout.findViewById(R.id.link_headline_name);
					linkName.setText(item.getMedia().getName());

					TextView linkCaption = (TextView) linkLayout.findViewById(R.id.link_caption);
					linkCaption.setText(item.getMedia().getCaption());

					linkLayout.setVisibility(View.VISIBLE);
					linkLayout.setOnClickListener(linkClickListener);
					linkLayout.setTag(item.getMedia().getLinkUrl());
				} else {
					linkLayout.setVisibility(View.GONE);
					linkLayout.setOnClickListener(null);
				}

				// Tapping elsewhere on the row opens the author's profile through the id stored on
				// the tag.
				convertView.setOnClickListener(threadClickListener);
				convertView.setTag(item.getAuthorId());

				return convertView;
			}
		};

		super.setAdapter(adapter);
	}

	final void restoreMessage(String message) {
		messageInput.setText(message);
	}

	OnClickListener threadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String profileId = (String) v.getTag();

			if (profileId != null) {
				startActivity(IntentFactory.profileIntent(profileId, false));
			}
		}
	};

	OnClickListener linkClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();

			if (url != null) {
				// ACTION_VIEW with the link's URI lets the system choose which app opens it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}
	};

}
