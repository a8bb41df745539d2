/*
 * Refreshes the app's home-screen widgets for a paged layout, either one widget or all of them.
 * handleIntent stores the widget id and page index from the intent in fields, then calls
 * updateWidgetsInternal, which reads those fields. updateWidgets reuses whatever values the last
 * handleIntent left, or 0 before any. For each widget with a stored account, a valid session
 * starts OlderWidgetIntentService for the stored page, while an invalid one switches the widget to
 * its configure layout; a valid session can also start a stream reload.
 */
package uk.co.senab.blueNotify.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.MainPreferenceActivity;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.receivers.WidgetProvider;
import uk.co.senab.blueNotify.services.OlderWidgetIntentService;
import uk.co.senab.blueNotify.AppHelper;

public final class PagedWidgetUpdater implements WidgetUpdateHandler {

	/**
	 * 0 means no single target widget, so every widget passed in is updated.
	 */
	private int widgetId = 0;
	private int extraIndex = 0;

	public PagedWidgetUpdater() {

	}
	
	@Override
	public boolean handleIntent(final Context context, final Intent intent) {
		final String action = intent.getAction();
		final boolean isStreamIntent = action.equals("uk.co.senab.blueNotify.STREAM_UPDATE") || action.equals("uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS");
		
		extraIndex = intent.getIntExtra("extra_index", 0);
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		if (isStreamIntent) {			
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
			// A reload is requested only for WIDGET_UPDATE_VIEWS that names no widget.
			// STREAM_UPDATE, or a views update carrying id 7, refreshes the views without
			// reloading.
			return updateWidgetsInternal(context, appWidgetIds, action.equals("uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS") && widgetId == 0);
		} else {
			return false;
		}
	}

	@Override
	public boolean updateWidgets(Context context, int[] widgetIds) {
		return updateWidgetsInternal(context, widgetIds, true);
	}

	private boolean updateWidgetsInternal(final Context context, int[] widgetIds, final boolean shouldReload) {
		Account2 session = null;

		if (widgetId != 0) {
			// A target id set by handleIntent overrides the list, so only that widget is touched.
			widgetIds = new int[] { widgetId };
		}
		// The loop variable shadows the field, so inside the loop widgetId is each widget from the
		// array.
		for (int widgetId : widgetIds) {
			session = WidgetProvider.loadWidgetAccount(context, widgetId);
			if (session != null) {				
				final int position = extraIndex;
				if (session != null && session.validateSession(context, AppHelper.createFacebook())) {
					// Position comes from extra_index; a negative value starts no page service.
					if (position >= 0) {
						final Intent startServiceIntent = new Intent(context, OlderWidgetIntentService.class);
						startServiceIntent.putExtra("extra_post_position", position);
						startServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
						context.startService(startServiceIntent);
					}
				} else {			
					RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

					// home button
					final Intent homeIntent = new Intent("android.intent.action.VIEW",Uri.parse("fplus://home"));
					rv.setOnClickPendingIntent(R.id.button_home, IntentFactory.activityPendingIntent(context.getApplicationContext(), homeIntent));

					final Intent photoIntent = new Intent(); //TODO erase
					final PendingIntent photoPendingIntent = IntentFactory.activityPendingIntent(context.getApplicationContext(), photoIntent);
					rv.setOnClickPendingIntent(R.id.button_take_photo,
							photoPendingIntent);

					// checkin button
					rv.setOnClickPendingIntent(R.id.button_checkin,photoPendingIntent);

					// update status button
					rv.setOnClickPendingIntent(R.id.button_post,photoPendingIntent);

					// refresh button
					rv.setOnClickPendingIntent(R.id.button_refresh,photoPendingIntent);
					// The configure on click
					final Intent configIntent = new Intent(context,MainPreferenceActivity.class);
					rv.setOnClickPendingIntent(R.id.tap_configure_btn,IntentFactory.activityPendingIntent(context.getApplicationContext(), configIntent));

					// With no valid session the widget shows only the configure area, whose button
					// opens MainPreferenceActivity.
					rv.setViewVisibility(R.id.post_layout, View.GONE);
					rv.setViewVisibility(R.id.configure_layout,View.VISIBLE);

					// Update the widget
					AppWidgetManager.getInstance(context).updateAppWidget(widgetId, rv);

				}
				// The session is validated a second time here, and a stream reload is sent only
				// when it passes and shouldReload is set.
				if (session != null
						&& session.validateSession(context, AppHelper.createFacebook())) {
					if (shouldReload && session != null) {
						final Intent updateIntent = new Intent(
								"uk.co.senab.blueNotify.DO_STREAM_UPDATE");
						updateIntent.putExtra(
								"com.handmark.friendcaster.core.accounts.ACCOUNT_ID",
								session.getUserId());
						// setPackage keeps the implicit service intent within this app.
						updateIntent.setPackage(context.getPackageName());
						context.startService(updateIntent);
					}
				}
			}
		}
		// Always reports the call as handled, whatever happened for each widget.
		return true;
	}
}
