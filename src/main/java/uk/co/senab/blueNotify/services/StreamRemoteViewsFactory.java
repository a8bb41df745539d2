/*
 * Supplies the rows of a home-screen collection widget from posts stored for the account linked to
 * one widget id. Both onCreate and onDataSetChanged call refreshHelpers and then loadPosts.
 * refreshHelpers releases any previous database helper, reloads the widget's account and gets a
 * helper for that user. loadPosts then fills the post list and the zipped-item map. getViewAt
 * reads those fields to build each row, either collapsed as a zipped row or expanded with author,
 * message, fetched pictures, attachment, time and counts, and it attaches a click fill-in intent.
 * onDestroy releases the helper and empties the list.
 */
package uk.co.senab.blueNotify.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.handmark.friendcaster.account.Account2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.PostFragment;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.Post.PostTag;
import uk.co.senab.blueNotify.model.PostMedia;
import uk.co.senab.blueNotify.model.ZippedItem;
import uk.co.senab.blueNotify.receivers.WidgetProvider;

final class StreamRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private Context context;
	/**
	 * Read from the launch intent and equal to INVALID_APPWIDGET_ID when the extra is absent; each
	 * refresh uses it to look up the widget's account.
	 */
	private int appWidgetId;
	/**
	 * getCount and getViewAt index this list, and loadPosts replaces its contents in place rather
	 * than swapping the reference.
	 */
	private List<Post> posts = new ArrayList<Post>();
	/**
	 * Each helper is got from DatabaseHelperManager and handed back to it, in matching pairs; it
	 * stays null while no account is found for the widget.
	 */
	private DatabaseHelper dbHelper;
	private Account2 account;

	/**
	 * Post.matchesItem checks posts against this map both when loadPosts filters and when
	 * getViewAt picks the collapsed layout.
	 */
	private HashMap<String, ZippedItem> zippedItems = new HashMap<String, ZippedItem>();

	public StreamRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public final void onCreate() {
		// refreshHelpers must run first, because loadPosts reads both dbHelper and account.
		refreshHelpers();
		loadPosts();
	}

	@Override
	public final void onDestroy() {
		if (dbHelper != null) {
			DatabaseHelperManager.releaseHelper(context, dbHelper);
		}
		posts.clear();
	}

	@Override
	public final int getCount() {
		return posts.size();
	}

	@Override
	public final RemoteViews getViewAt(int position) {
		// The host asks only for positions from 0 to getCount() - 1.
		final Post post = posts.get(position);

		final RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget_stream_item);

		// Both preferences come from the account's own store, are read again for every row and
		// default to true when unset.
		boolean showZipper = account.getPreferences(context).getBoolean(
				"pref_zip_it_show_zipper", true);
		boolean showDetails = account.getPreferences(context).getBoolean(
				"pref_zip_it_show_zipped_details", true);

		final int detailColor = context.getResources().getColor(
				R.color.text_facebook_blue);

		// A zipped row hides every normal-post view and shows the zipper image, plus the author
		// line only when details are enabled. When the zipper is off, loadPosts has already
		// dropped matching posts, so they never reach this branch.
		if (showZipper && post.matchesItem(zippedItems)) {
			if (showDetails == true) {
				rv.setTextViewText(R.id.zipped_detail,
				        PostFragment.buildAuthorSpannable(context, post, false, detailColor));
				rv.setViewVisibility(R.id.zipped_detail, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.zipped_detail, View.GONE);
			}
			rv.setViewVisibility(R.id.zipper_image, View.VISIBLE);

			rv.setViewVisibility(R.id.post_participants, View.GONE);
			rv.setViewVisibility(R.id.postTime, View.GONE);
			rv.setViewVisibility(R.id.post, View.GONE);
			rv.setViewVisibility(R.id.profilePic, View.GONE);
			rv.setViewVisibility(R.id.attachmentLayout, View.GONE);
			rv.setViewVisibility(R.id.comment_like_layout, View.GONE);
		} else {
			rv.setViewVisibility(R.id.zipped_detail, View.GONE);
			rv.setViewVisibility(R.id.zipper_image, View.GONE);

			rv.setTextViewText(R.id.post_participants,
			        PostFragment.buildAuthorSpannable(context, post, false, detailColor));
			rv.setViewVisibility(R.id.post_participants, View.VISIBLE);

			final String postMessage = post.getMessage();
			if (postMessage != null) {
				rv.setTextViewText(R.id.post,
				        PostFragment.buildMessageSpannable(context, post, false, detailColor));
				rv.setViewVisibility(R.id.post, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.post, View.GONE);
			}

			// The picture bytes are fetched by URL inside getViewAt itself, and the view gets a
			// decoded bitmap only when bytes came back.
			final String profileUrl = AppHelper.buildPictureUrl(false, post.getSenderOrRecipientId(), 3);
			byte[] profileBytes = AppHelper.fetchUrlBytes(profileUrl, false);
			if (profileBytes != null) {
				rv.setImageViewBitmap(R.id.profilePic, BitmapFactory.decodeByteArray(profileBytes, 0, profileBytes.length));
				rv.setViewVisibility(R.id.profilePic, View.VISIBLE);
			}

			final PostMedia media = post.getMedia();
			if (media != null) {
				final String picUrl = media.getPictureUrl();
				if (picUrl != null) {
					final byte[] bytes = AppHelper.fetchUrlBytes(picUrl, false);
					if (bytes != null) {
						rv.setImageViewBitmap(R.id.linkPic,
								BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
						rv.setViewVisibility(R.id.linkPic, View.VISIBLE);
					} else {
						rv.setViewVisibility(R.id.linkPic, View.GONE);
					}
				} else {
					rv.setViewVisibility(R.id.linkPic, View.GONE);
				}

				final String name = media.getName();
				if (name != null) {
					rv.setTextViewText(R.id.linkName, name);
					rv.setViewVisibility(R.id.linkName, View.VISIBLE);
				} else {
					rv.setViewVisibility(R.id.linkName, View.GONE);
				}

				final String caption = media.getCaption();
				if (caption != null) {
					rv.setTextViewText(R.id.linkCaption, caption);
					rv.setViewVisibility(R.id.linkCaption, View.VISIBLE);
				} else {
					rv.setViewVisibility(R.id.linkCaption, View.GONE);
				}

				final String description = media.getDescription();
				final String type = post.getType();
				// For a check-in post with no message, the description slot lists the tagged users
				// instead of the media description.
				if (type != null && postMessage == null
						&& "checkin".equals(type)) {
					final List<PostTag> tags = post.getPostTags();
					if (tags != null && !tags.isEmpty()) {
						StringBuilder sb = new StringBuilder(context
								.getString(R.string.tagged_users))
								.append(": ");
						for (PostTag pt : tags) {
							sb.append(pt.text).append(", ");
						}

						// Cuts the ", " left after the last tag; for tags A and B the builder
						// holds "<label>: A, B, " and shows "<label>: A, B".
						rv.setTextViewText(R.id.linkDescription, sb.substring(0, sb.length() - 2));
						rv.setViewVisibility(R.id.linkDescription, View.VISIBLE);
					}
				} else if (description != null) {
					rv.setTextViewText(R.id.linkDescription, description);
					rv.setViewVisibility(R.id.linkDescription, View.VISIBLE);
				} else {
					rv.setViewVisibility(R.id.linkDescription, View.GONE);
				}

				rv.setViewVisibility(R.id.attachmentLayout, View.VISIBLE);
			} else {
				// With no media, the attachment block and each of its child views are hidden.
				rv.setViewVisibility(R.id.attachmentLayout, View.GONE);
				rv.setViewVisibility(R.id.linkPic, View.GONE);
				rv.setViewVisibility(R.id.linkName, View.GONE);
				rv.setViewVisibility(R.id.linkDescription, View.GONE);
				rv.setViewVisibility(R.id.linkCaption, View.GONE);
			}

			final Date postDate = post.getDate();
			// Shows both time and date with abbreviated names, formatted for the context's locale.
			rv.setTextViewText(R.id.postTime, DateUtils.formatDateTime(context,
					postDate.getTime(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
			rv.setViewVisibility(R.id.postTime, View.VISIBLE);

			int numLikes = post.getNumberLikes();
			boolean hasLikes = false;
			// Counts appear only when positive; the count both chooses the plural form and fills
			// its placeholder, so 1 and 5 can give different wordings.
			if (numLikes > 0) {
				rv.setTextViewText(
						R.id.num_like_text,
						context.getResources().getQuantityString(
								R.plurals.number_stream_likes, numLikes,
								numLikes));
				rv.setViewVisibility(R.id.num_like_text, View.VISIBLE);
				hasLikes = true;
			} else {
				rv.setViewVisibility(R.id.num_like_text, View.GONE);
			}

			int numComments = post.getNumberComments();
			boolean hasComments = false;
			if (numComments > 0) {
				rv.setTextViewText(
						R.id.num_comment_text,
						context.getResources().getQuantityString(
								R.plurals.number_stream_comments, numComments,
								numComments));
				rv.setViewVisibility(R.id.num_comment_text, View.VISIBLE);
				hasComments = true;
			} else {
				rv.setViewVisibility(R.id.num_comment_text, View.GONE);
			}

			// The shared like/comment bar is hidden only when both counts are zero.
			if (hasComments == false && hasLikes == false) {
				rv.setViewVisibility(R.id.comment_like_layout, View.GONE);
			} else {
				rv.setViewVisibility(R.id.comment_like_layout, View.VISIBLE);
			}
		}

		// Set click intent
		final Bundle extras = new Bundle();
		// The whole Post is serialised into the extras, and a login intent for the widget's user
		// wraps a post-dialog intent for this post id. As a fill-in intent, it takes effect only
		// when merged with a pending-intent template set on the collection view.
		extras.putSerializable("post", post);
		Intent data = IntentFactory.loginIntent(account.getUserId(),
				IntentFactory.postDialogIntent(post.getId(), true));
		data.putExtras(extras);
		rv.setOnClickFillInIntent(R.id.widget_item, data);

		return rv;
	}

	@Override
	public final RemoteViews getLoadingView() {
		// Returning null makes the host show its default loading view.
		return null;
	}

	@Override
	public final int getViewTypeCount() {
		// Zipped and full rows share one layout file, so one view type is enough.
		return 1;
	}

	@Override
	public final long getItemId(int position) {
		// The id is the list position, so it names a row only until the next reload reorders the
		// list.
		return position;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final void onDataSetChanged() {
		// The account is looked up again on every change, so a widget that now points to another
		// account reads from that account's database.
		refreshHelpers();
		loadPosts();
	}

	private void loadPosts() {
		try {
			List<Post> streamPosts = Post.loadStreamPosts(dbHelper);
			// This loads before the filtering below, because both that filter and getViewAt read
			// the map.
			zippedItems = ZippedItem.getMapByTypes(dbHelper, new int[] { 1, 0 });

			// A null result keeps the previous rows. On SQLException the trace is printed and both
			// fields keep their earlier contents, since each assignment comes after its query.
			if (streamPosts != null) {
				posts.clear();
				// With the zipper shown, every post is kept and matching ones are drawn collapsed;
				// otherwise matching posts are left out completely.
				if (account.getPreferences(context).getBoolean("pref_zip_it_show_zipper",
						true)) {
					posts.addAll(streamPosts);
				} else {
					for (Post p : streamPosts) {
						if (!p.matchesItem(zippedItems)) {
							posts.add(p);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void refreshHelpers() {
		// Releasing before fetching again keeps helper use balanced when the widget's account
		// changes between refreshes.
		if (dbHelper != null) {
			DatabaseHelperManager.releaseHelper(context, dbHelper);
			dbHelper = null;
		}

		// Get the new account...
		account = WidgetProvider.loadWidgetAccount(context, appWidgetId);
		if (account != null) {
			dbHelper = DatabaseHelperManager.getHelper(context,
					account.getUserId());
		}
	}

}
