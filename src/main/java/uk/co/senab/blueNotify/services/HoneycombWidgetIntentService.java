/*
 * Builds the collection-based widget for one widget id and pushes it to the AppWidgetManager, one
 * intent at a time on the IntentService worker thread. Each request reads the widget id, looks up
 * the account stored for it, and binds the list view to WidgetService through an intent keyed by
 * that id. With an account, the action bar is tinted by the account's colour theme, the user's
 * picture is downloaded, and the home, check-in, post, photo and refresh buttons get pending
 * intents, the first four wrapped in a login intent for that user. Without an account, only the
 * home button is wired, to HomeActivity. The list data is then marked changed and the views
 * applied.
 */
package uk.co.senab.blueNotify.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.HomeActivity;
import uk.co.senab.blueNotify.receivers.WidgetProvider;

public class HoneycombWidgetIntentService extends IntentService {

	public HoneycombWidgetIntentService() {
		super("HoneycombWidgetIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra yields INVALID_APPWIDGET_ID, which is still passed to the account lookup
		// and to the manager calls below.
		int appWidgetId = intent
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

		Account2 account = WidgetProvider.loadWidgetAccount(
				HoneycombWidgetIntentService.this, appWidgetId);
		
		Intent serviceIntent = new Intent(HoneycombWidgetIntentService.this, WidgetService.class);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so encoding the whole intent, widget id included, into
        // its data URI makes each widget's adapter intent distinct; without it every widget id
        // would bind to the same RemoteViewsService factory.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        
        RemoteViews updateViews = new RemoteViews(getPackageName(),
				R.layout.widget_layout);

		if (account != null) {
			String theme = AppHelper.getColorTheme(this, account);

			// Blue is the default, so an unknown or null theme gets the blue bar, as do the two
			// Facebook blue themes; putting the literal first keeps a null theme from throwing.
			int actionBarDrawableId = R.drawable.ab_repeating_blue_bg;
			if ("facebook_blue".equals(theme)
					|| "facebook_blue_dark".equals(theme)) {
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

			// The picture download runs synchronously on the worker thread; if it returns null the
			// bitmap stays null and null is handed to the image view.
			byte[] bytes = AppHelper.fetchUrlBytes(AppHelper.buildPictureUrl(false,
					account.getUserId(), 3), false);
			Bitmap profilePic = null;
			if (bytes != null) {
				profilePic = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
			}
			updateViews.setImageViewBitmap(R.id.users_profile_pic, profilePic);

			// Home button
			Intent h = IntentFactory.loginIntent(account.getUserId(),
					IntentFactory.streamIntent(false));
			updateViews.setOnClickPendingIntent(
					R.id.button_home,
					IntentFactory.activityPendingIntent(getApplicationContext(),
							h));

			// Checkin button
			Intent c = IntentFactory.loginIntent(account.getUserId(),
					IntentFactory.checkinIntent());
			updateViews
					.setOnClickPendingIntent(
							R.id.button_checkin,
							IntentFactory.activityPendingIntent(
									getApplicationContext(), c));

			// Post button
			Intent pt = IntentFactory.loginIntent(account.getUserId(),
					IntentFactory.postToFeedIntent());
			updateViews.setOnClickPendingIntent(
					R.id.button_post,
					IntentFactory.activityPendingIntent(getApplicationContext(),
							pt));

			// Take photo button
			Intent tp = new Intent("uk.co.senab.blueNotify.action.TAKE_PHOTO");
			tp.putExtra("camera_from_launcher", false);
			Intent tp2 = IntentFactory.loginIntent(account.getUserId(), tp);
			updateViews
					.setOnClickPendingIntent(
							R.id.button_take_photo,
							IntentFactory.activityPendingIntent(
									getApplicationContext(), tp2));

			// Refresh button
			Intent r = new Intent("uk.co.senab.blueNotify.DO_STREAM_UPDATE");
			// Setting the package keeps the refresh request within this app; the account id
			// travels as an extra for the service to read.
			r.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", account.getUserId());
			r.setPackage(getPackageName());
			updateViews.setOnClickPendingIntent(
					R.id.button_refresh,
					IntentFactory.servicePendingIntent(getApplicationContext(),
							r));
		} else {
			// With no account, only the home button is wired; CLEAR_TOP clears any activities
			// above an existing HomeActivity in the task instead of stacking a new one.
			Intent h = new Intent(this, HomeActivity.class);
			h.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			updateViews.setOnClickPendingIntent(
					R.id.button_home,
					IntentFactory.activityPendingIntent(getApplicationContext(),
							h));
		}

		updateViews.setRemoteAdapter(appWidgetId, R.id.list_view, serviceIntent);
		// The host shows empty_view whenever the adapter reports no items.
		updateViews.setEmptyView(R.id.list_view, R.id.empty_view);
		
		// Click template for the list items
		PendingIntent clickPI = PendingIntent.getActivity(this, 0, new Intent(), 
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setPendingIntentTemplate(R.id.list_view, clickPI);
		
		// notifyAppWidgetViewDataChanged makes the list's factory reload its data. Any exception
		// from the manager is discarded, leaving the widget as it was last drawn.
		try {
			AppWidgetManager am = AppWidgetManager.getInstance(this);
			am.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
			am.updateAppWidget(appWidgetId, updateViews);
		} catch (Exception e) {
		}
	}
}
