/*
 * Renders the widget as a single stored stream post with previous and next buttons, a position
 * counter and a row of action buttons. Each request reads a post position and a widget id and
 * loads the widget's account, returning at once if there is none. It loads the stream posts
 * through a per-user DatabaseHelper that is released right after, and clamps the position to the
 * list. It then fills a RemoteViews with the theme bar, the profile pictures, the post text and
 * time, and an "n/total" counter. The previous and next buttons send WIDGET_UPDATE_VIEWS
 * broadcasts carrying the neighbouring index and the widget id.
 */
package uk.co.senab.blueNotify.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.ZippedItem;
import uk.co.senab.blueNotify.receivers.WidgetProvider;

public class OlderWidgetIntentService extends IntentService {

	public OlderWidgetIntentService() {
		super("OlderWidgetIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra means the first post; an index past the end is clamped below.
		int position = intent.getIntExtra("extra_post_position", 0);

		int appWidgetId = intent
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

		final Account2 account = WidgetProvider.loadWidgetAccount(
				OlderWidgetIntentService.this, appWidgetId);
		// With no account nothing is drawn: the method returns and the widget keeps its current
		// views.
		if (account == null) {
			return;
		}

		final DatabaseHelper databaseHelper = DatabaseHelperManager
				.getHelper(OlderWidgetIntentService.this, account.getUserId());

		// p stays null and total stays -1 when loading fails or no posts remain; both mark the
		// empty case below.
		Post p = null;
		long total = -1l;
		List<Post> posts = loadPosts(databaseHelper);
		
		if (posts != null && posts.size() > 0) {
			// Clamping example: with 5 posts and position 7, position becomes 4, so the last post
			// shows and the counter later reads 5/5.
			if (position >= posts.size()) {
				position = posts.size() - 1;
			}
			p = posts.get(position);
			total = posts.size();
		}

		// The helper is released as soon as the list is loaded, before the picture downloads
		// below.
		DatabaseHelperManager.releaseHelperByName(OlderWidgetIntentService.this,
				account.getUserId());

		final RemoteViews updateViews = new RemoteViews(getPackageName(),
				R.layout.widget_layout);

		// Only API levels above 7 tint the action bar; older versions keep the layout's own
		// background. Unknown or null themes fall back to blue.
		if (Build.VERSION.SDK_INT > 7) {
			String theme = AppHelper.getColorTheme(OlderWidgetIntentService.this, account);

			int actionBarDrawableId = R.drawable.ab_repeating_blue_bg;
			if ("facebook_blue".equals(theme)) {
				actionBarDrawableId = R.drawable.ab_repeating_blue_bg;
			} else if ("facebook_blue_dark".equals(theme)) {
				actionBarDrawableId = R.drawable.ab_repeating_blue_bg;
			} else if ("slate_grey_dark".equals(theme)) {
				actionBarDrawableId = R.drawable.ab_repeating_dark_grey_bg;
			} else if ("field_green".equals(theme)) {
				actionBarDrawableId = R.drawable.ab_repeating_green_bg;
			} else if ("sunlight_orange".equals(theme)) {
				actionBarDrawableId = R.drawable.ab_repeating_orange_bg;
			} else if ("just_pink".equals(theme)) {
				actionBarDrawableId = R.drawable.ab_repeating_pink_bg;
			}
			updateViews.setInt(R.id.widget_action_bar, "setBackgroundResource",
					actionBarDrawableId);
		}

		// The post area is shown and configure_layout is hidden on every update, including the
		// empty case.
		updateViews.setViewVisibility(R.id.post_layout, View.VISIBLE);
		updateViews.setViewVisibility(R.id.configure_layout, View.GONE);

		final Intent updateViewsIntent = new Intent(
				"uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS");

		byte[] bytes = AppHelper.fetchUrlBytes(AppHelper.buildPictureUrl(false,
				account.getUserId(), 3), false);
		Bitmap profilePic = null;
		if (bytes != null) {
			profilePic = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		updateViews.setImageViewBitmap(R.id.users_profile_pic, profilePic);

		if (p != null) {
			final Post post = p;

			// The previous index stops at 0: position 3 gives 2, and position 0 stays 0.
			updateViewsIntent.putExtra("extra_index", (position > 0) ? position - 1 : position);
			updateViewsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			updateViews
					.setOnClickPendingIntent(
							R.id.prev_photo_button,
							IntentFactory
									.broadcastPendingIntent(
											getApplicationContext(),
											updateViewsIntent));

			final Intent nxtUpdateViewsIntent = new Intent(
					"uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS");
			// The next index stops at the last post: with total 5, position 2 gives 3 and position
			// 4 stays 4. total is a long, so position + 1 is widened for the comparison.
			nxtUpdateViewsIntent.putExtra("extra_index",
					(position + 1 < total) ? position + 1 : position);
			nxtUpdateViewsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			updateViews
					.setOnClickPendingIntent(
							R.id.next_photo_button,
							IntentFactory
									.broadcastPendingIntent(
											getApplicationContext(),
											nxtUpdateViewsIntent));

			// Tapping the post opens its dialog, with the Post itself as an extra, behind a login
			// intent for the account; the same PendingIntent is later bound to the post text, its
			// layout and its time.
			final Intent postDialogIntent = IntentFactory.postDialogIntent(
					post.getId(), true);
			postDialogIntent.putExtra("post", post);

			final Intent postDialogIntent2 = IntentFactory.loginIntent(account.getUserId(),
					postDialogIntent);
			final PendingIntent pendingIntent = IntentFactory
					.activityPendingIntent(getApplicationContext(),
							postDialogIntent2);

			// The byte and bitmap variables are reused for the sender's picture; a failed download
			// again passes null to the image view.
			bytes = AppHelper.fetchUrlBytes(AppHelper.buildPictureUrl(false,
					post.getSenderId(), 3), false);
			profilePic = null;
			if (bytes != null) {
				profilePic = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
			}

			updateViews.setImageViewBitmap(R.id.profile_pic, profilePic);

			// The text reads "sender > recipient message": with sender "Ann" and recipient "Bob",
			// the author part "Ann > Bob" ends at index 9, which bounds the bold span.
			StringBuilder sb = new StringBuilder();
			sb.append(post.getSenderName(this));

			String any2Name = post.getRecipientName();
			if (any2Name != null) {
				sb.append(" > ");
				sb.append(any2Name);
			}

			int authorEnd = sb.length();
			sb.append(" ");

			String msg = post.getMessage();
			if (msg != null) {
				sb.append(post.getMessage());
			} else {
				sb.append(getString(R.string.widget_no_message));
			}

			final SpannableString spannableString = new SpannableString(sb);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, authorEnd,
					0);

			// With no message, the widget_no_message placeholder is set in italics from authorEnd
			// to the end, which takes in the separating space.
			if (msg == null) {
				spannableString.setSpan(new StyleSpan(Typeface.ITALIC),
						authorEnd, sb.length(), 0);
			}

			updateViews.setTextViewText(R.id.post, spannableString);
			updateViews.setTextViewText(R.id.postTime,
					AppHelper.getRelativeTimeString(this, post.getDate()));

			updateViews.setOnClickPendingIntent(R.id.post, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.post_layout, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.postTime, pendingIntent);

			updateViews.setViewVisibility(R.id.prev_photo_button, View.VISIBLE);
			updateViews.setViewVisibility(R.id.next_photo_button, View.VISIBLE);
			updateViews.setViewVisibility(R.id.position, View.VISIBLE);
		} else {
			// The counter and navigation buttons are hidden here, so the counter text set below,
			// such as "1/-1" for position 0 and total -1, is not seen.
			updateViews.setTextViewText(R.id.post, getString(R.string.list_empty));

			updateViews.setViewVisibility(R.id.prev_photo_button, View.GONE);
			updateViews.setViewVisibility(R.id.next_photo_button, View.GONE);
			updateViews.setViewVisibility(R.id.position, View.GONE);
		}

		// Home button
		Intent h = IntentFactory.loginIntent(account.getUserId(), null);
		updateViews.setOnClickPendingIntent(R.id.button_home,
				IntentFactory.activityPendingIntent(getApplicationContext(), h));

		// Take photo button
		Intent tp = new Intent("uk.co.senab.blueNotify.action.TAKE_PHOTO");
		tp.putExtra("camera_from_launcher", false);
		Intent tp2 = IntentFactory.loginIntent(account.getUserId(), tp);
		updateViews
				.setOnClickPendingIntent(
						R.id.button_take_photo,
						IntentFactory.activityPendingIntent(
								getApplicationContext(), tp2));

		// Checkin button
		Intent c = IntentFactory.loginIntent(account.getUserId(),
				IntentFactory.checkinIntent());
		updateViews.setOnClickPendingIntent(R.id.button_checkin,
				IntentFactory.activityPendingIntent(getApplicationContext(), c));

		// Post button
		Intent pt = IntentFactory.loginIntent(account.getUserId(),
				IntentFactory.postToFeedIntent());
		updateViews.setOnClickPendingIntent(R.id.button_post,
				IntentFactory.activityPendingIntent(getApplicationContext(), pt));

		// Refresh button
		Intent r = new Intent("uk.co.senab.blueNotify.DO_STREAM_UPDATE");
		// The request is scoped to this package and sent as a service PendingIntent, with the
		// account id as an extra.
		r.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", account.getUserId());
		r.setPackage(getPackageName());
		updateViews.setOnClickPendingIntent(
				R.id.button_refresh,
				IntentFactory.servicePendingIntent(getApplicationContext(), r));

		// The counter is one-based: position 2 of 5 posts reads "3/5".
		updateViews.setTextViewText(R.id.position, (position + 1) + "/"
				+ total);

		// Failures while applying the update are swallowed, leaving the widget as it was last
		// drawn.
		try {
			AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId,
					updateViews);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the stream posts and drops each one for which matchesItem is true against the
	 * ZippedItem map built for types 1 and 0. Removal goes through the iterator so the list can be
	 * edited during the walk; calling list.remove inside the loop would throw
	 * ConcurrentModificationException. An SQLException from either query returns null, which the
	 * caller treats the same as an empty list.
	 */
	private static List<Post> loadPosts(DatabaseHelper helper) {
		List<Post> posts = null;
		try {
			final HashMap<String, ZippedItem> checkMap = ZippedItem
					.getMapByTypes(helper, new int[] { 1, 0 });
			posts = Post.loadStreamPosts(helper);
			if (posts != null) {
				Iterator<Post> itAllPosts = posts.iterator();
				while (itAllPosts.hasNext()) {
					final Post p = itAllPosts.next();
					if (p.matchesItem(checkMap)) {
						itAllPosts.remove();
					}
				}
			}
		} catch (SQLException e) {
			posts = null;
		}

		return posts;
	}
}
