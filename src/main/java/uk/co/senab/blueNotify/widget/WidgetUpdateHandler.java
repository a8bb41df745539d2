/*
 * Contract for refreshing widgets by id or from an intent, returning whether handled.
 */
package uk.co.senab.blueNotify.widget;

import android.content.Context;
import android.content.Intent;

public interface WidgetUpdateHandler {
	public boolean updateWidgets(Context context, int[] widgetIds);
	
	public boolean handleIntent(Context context, Intent intent);
}
