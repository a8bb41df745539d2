/*
 * Supplies collection views for widgets: each call builds a new StreamRemoteViewsFactory from the
 * application context and the requesting intent.
 */
package uk.co.senab.blueNotify.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StreamRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
