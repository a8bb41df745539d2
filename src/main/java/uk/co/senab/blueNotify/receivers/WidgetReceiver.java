/*
 * Shows one post at a time from the default account's post table, newest first, on a home-screen
 * widget. Each redraw picks a post by index and queries the database for it. It then builds a
 * fresh RemoteViews with click intents for previous and next, for the post itself and for the
 * toolbar buttons, and applies it to every instance of this provider. STREAM_UPDATE and onEnabled
 * redraw at index 0, and WIDGET_UPDATE_VIEWS redraws at the index in its "extra_index" extra.
 * onUpdate only starts the DO_STREAM_UPDATE service and draws nothing itself.
 */
package uk.co.senab.blueNotify.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Post;
import java.util.Date;

public class WidgetReceiver extends AppWidgetProvider {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		AppHelper.logWithTime("Widget Provider Received Intent: " + action);

		// A stream update always jumps back to index 0, the newest post, whatever post the widget
		// was showing.
		if (action.equals("uk.co.senab.blueNotify.STREAM_UPDATE")) {
			updateWidget(context, 0);
		} else if (action.equals("uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS")) {
			// An intent without the extra yields -1, which updateWidget treats as "do nothing".
			updateWidget(context, intent.getIntExtra("extra_index", -1));
		} else
			super.onReceive(context, intent);
	}

	@Override
	public void onEnabled(Context context) {
		// Draws the newest post already stored as soon as the first widget instance appears,
		// without waiting for a refresh.
		updateWidget(context, 0);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Account2 account = AccountManager2.getDefaultAccount(context);
		// Without a default account no refresh is started, and the widget keeps whatever it last
		// showed.
		if (account != null)
			context.startService(new Intent(
					"uk.co.senab.blueNotify.DO_STREAM_UPDATE").setPackage(context.getPackageName())
					.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", account.getUserId()));
	}

	private static void updateWidget(final Context context, final int index) {

		AppHelper.logWithTime("Updating Widget Views. Index: " + index);

		// A negative index returns before any database work.
		if (index < 0)
			return;

		Post post = null;
		long postCount = -1;

		// Get the post at the requested index, from the default account's database
		Account2 account = AccountManager2.getDefaultAccount(context);
		if (account == null)
			return;
		DatabaseHelper helper = DatabaseHelperManager.getHelper(context, account.getUserId());
		try {
			Dao<Post, String> postDao = helper.getPostDao();
			QueryBuilder<Post, String> postQB = postDao.queryBuilder();
			// Sorts by "time" descending, skips index rows and takes one, so index 0 is the newest
			// post and index 3 is the fourth newest.
			postQB.orderBy("time", false).offset(index).limit(1);
			post = postDao.queryForFirst(postQB.prepare());

			// Stays -1 if either query throws; it caps the "next" target and feeds the position
			// text.
			postCount = helper.getPostDao().countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs whether or not the query failed, because the catch block does not rethrow.
		DatabaseHelperManager.releaseHelper(context, helper);

		// An empty table, an index past the end or a failed query all leave the widget as it was.
		if (post == null) {
			AppHelper.logWithTime("No post!");
			return;
		}

		// Add RemoteViews
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_4x2);

		Intent i = new Intent("uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS");
		// The previous target never goes below 0: index 3 points to 2, and index 0 stays at 0.
		i.putExtra("extra_index", index > 0 ? index - 1 : index);
		// Both navigation intents carry the same action, so the distinct request codes 512 and 511
		// keep them as separate PendingIntents. FLAG_UPDATE_CURRENT swaps in the new extra on
		// every redraw.
		views.setOnClickPendingIntent(
				R.id.prev_photo_button,
				PendingIntent.getBroadcast(context.getApplicationContext(),
						512, i, PendingIntent.FLAG_UPDATE_CURRENT));

		i = new Intent("uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS");
		i.putExtra("extra_index",
				index + 1 < postCount ? index + 1 : index);
		views.setOnClickPendingIntent(
				R.id.next_photo_button,
				PendingIntent.getBroadcast(context.getApplicationContext(),
						511, i, PendingIntent.FLAG_UPDATE_CURRENT));

		// Open post in-app
		Intent postIntent = new Intent(Intent.ACTION_VIEW);
		postIntent.setData(Uri.parse("fplus://post?id=" + post.getId()));
		postIntent.putExtra("post", post);
		PendingIntent postClickIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 510, postIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Set text
		StringBuffer widgetTextBuffer = new StringBuffer();
		widgetTextBuffer.append(post.getSenderName(context));
		String category = post.getRecipientName();
		if (category != null) {
			widgetTextBuffer.append(" > ");
			widgetTextBuffer.append(category);
		}
		// Marks the end of the "sender > recipient" header. A 5-character sender and a 7-character
		// recipient give 5 + 3 + 7 = 15, so bold covers characters 0 to 14.
		final int boldStringLength = widgetTextBuffer.length();
		widgetTextBuffer.append(" ");
		String message = post.getMessage();
		if (message != null) {
			widgetTextBuffer.append(post.getMessage());
		} else {
			widgetTextBuffer.append(context.getString(R.string.widget_no_message));
		}

		SpannableString widgetText = new SpannableString(widgetTextBuffer);
		widgetText.setSpan(new StyleSpan(Typeface.BOLD), 0, boldStringLength, 0);
		// Italic starts at the separator space and covers the placeholder text, so it applies only
		// when the post has no message.
		if (message == null) {
			widgetText.setSpan(new StyleSpan(Typeface.ITALIC),
					boldStringLength, widgetTextBuffer.length(), 0);
		}

		views.setTextViewText(R.id.post, widgetText);

		views.setTextViewText(R.id.postTime,
				AppHelper.getRelativeTimeString(context, new Date(post.getTime())));

		// All three views share one PendingIntent, so a tap anywhere on the post area opens the
		// same post.
		views.setOnClickPendingIntent(R.id.post, postClickIntent);
		views.setOnClickPendingIntent(R.id.post_layout, postClickIntent);
		views.setOnClickPendingIntent(R.id.postTime, postClickIntent);

		// Now for the home button
		Intent homeIntent = new Intent(Intent.ACTION_VIEW);
		homeIntent.setData(Uri.parse("fplus://home"));
		// Each toolbar button uses its own request code (500 to 504), so its PendingIntent stays
		// separate from the others.
		views.setOnClickPendingIntent(
				R.id.button_home,
				PendingIntent.getActivity(context.getApplicationContext(),
						500, homeIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));

		// Now for the profile button
		Intent profileIntent = new Intent(Intent.ACTION_VIEW);
		profileIntent.setData(Uri.parse("fplus://profile?id=me"));
		views.setOnClickPendingIntent(
				R.id.button_profile,
				PendingIntent.getActivity(context.getApplicationContext(),
						502, profileIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));

		// Now for the checkin button
		Intent checkinIntent = new Intent(Intent.ACTION_VIEW);
		checkinIntent.setData(Uri.parse("fplus://checkin"));
		views.setOnClickPendingIntent(
				R.id.button_checkin,
				PendingIntent.getActivity(context.getApplicationContext(),
						501, checkinIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));

		// Now for the post button
		Intent writeIntent = new Intent("uk.co.senab.blueNotify.action.POST_FEED");
		views.setOnClickPendingIntent(R.id.button_write, PendingIntent
				.getActivity(context.getApplicationContext(),
						503, writeIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));

		// Now for the refresh button
		Intent refreshIntent = new Intent(
				"uk.co.senab.blueNotify.DO_STREAM_UPDATE");
		refreshIntent.setPackage(context.getPackageName());
		// Builds the same service intent that onUpdate starts, so the refresh button and periodic
		// updates trigger the same work.
		refreshIntent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", account.getUserId());
		views.setOnClickPendingIntent(R.id.button_refresh, PendingIntent
				.getService(context.getApplicationContext(),
						504, refreshIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));

		// Now set position text
		views.setTextViewText(R.id.position, (index + 1) + "/" + postCount);

		// Update widget
		ComponentName thisWidget = new ComponentName(context,
				WidgetReceiver.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Addressing the provider by ComponentName updates every placed instance, so they all show
		// the same post.
		manager.updateAppWidget(thisWidget, views);
	}
}
