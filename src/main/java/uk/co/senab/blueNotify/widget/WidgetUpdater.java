/*
 * Refreshes the app's widgets by starting HoneycombWidgetIntentService once per widget id. For
 * widgets whose stored account has a valid session, it can also start a stream reload.
 * handleIntent accepts STREAM_UPDATE and WIDGET_UPDATE_VIEWS, gathers every WidgetProvider widget
 * and reloads only for the latter, while updateWidgets always reloads. No state is kept between
 * calls.
 */
package uk.co.senab.blueNotify.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.receivers.WidgetProvider;
import uk.co.senab.blueNotify.services.HoneycombWidgetIntentService;
import uk.co.senab.blueNotify.AppHelper;

public final class WidgetUpdater implements WidgetUpdateHandler {

	@Override
	public boolean updateWidgets(Context context, int[] widgetIds) {
		return updateWidgetsInternal(context, widgetIds, true);
	}

	private static boolean updateWidgetsInternal(Context context,
			int[] widgetIds, boolean shouldLoadView) {
		Account2 session = null;
		for (int i = 0; i < widgetIds.length; i++) {
			session = WidgetProvider.loadWidgetAccount(context, widgetIds[i]);
			// The view service starts for every widget, even one with no account or an invalid
			// session; only the reload depends on the session.
			final Intent startServiceIntent = new Intent(context,
					HoneycombWidgetIntentService.class);
			startServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					widgetIds[i]);
			context.startService(startServiceIntent);
			if (session != null
					&& session.validateSession(context, AppHelper.createFacebook())) {
				if (shouldLoadView && session != null) {
					final Intent updateIntent = new Intent(
							"uk.co.senab.blueNotify.DO_STREAM_UPDATE");
					updateIntent.putExtra(
							"com.handmark.friendcaster.core.accounts.ACCOUNT_ID",
							session.getUserId());
					// Restricting the intent to this package makes the implicit service intent
					// resolve only within the app.
					updateIntent.setPackage(context.getPackageName());
					context.startService(updateIntent);
				}
			}
		}
		// Always true; an empty id array simply starts nothing.
		return true;
	}

	@Override
	public boolean handleIntent(final Context context, final Intent intent) {
		final String action = intent.getAction();
		final boolean isStreamIntent = action
				.equals("uk.co.senab.blueNotify.STREAM_UPDATE") || action.equals("uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS");

		if (isStreamIntent) {
			// Data is only reloaded for widget view updates
			final boolean shouldReload = action.equals("uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS");

			final AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);

			final int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(context,
							WidgetProvider.class));

			return updateWidgetsInternal(context, appWidgetIds, shouldReload);
		} else {
			// Any other action is reported as unhandled.
			return false;
		}
	}
}
