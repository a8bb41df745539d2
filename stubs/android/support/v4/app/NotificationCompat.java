/*
 * Builder passes each setting to a platform Notification.Builder and remembers the last
 * RemoteViews given to setContent, which getContent returns. InboxStyle wraps a platform
 * Notification.InboxStyle that setStyle hands over.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Stand-in for the support library's NotificationCompat: the builder hands on to the platform
 * Notification.Builder, and keeps the custom content view so that callers can update it.
 */
public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder builder;
		private RemoteViews content;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			builder.setTicker(tickerText);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
			builder.setOnlyAlertOnce(onlyAlertOnce);
			return this;
		}

		public Builder setNumber(int number) {
			builder.setNumber(number);
			return this;
		}

		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		public Builder setDefaults(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setLights(int argb, int onMs, int offMs) {
			builder.setLights(argb, onMs, offMs);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setOngoing(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		public Builder setProgress(int max, int progress, boolean indeterminate) {
			builder.setProgress(max, progress, indeterminate);
			return this;
		}

		public Builder setContent(RemoteViews views) {
			content = views;
			builder.setContent(views);
			return this;
		}

		public RemoteViews getContent() {
			return content;
		}

		public Builder setStyle(InboxStyle style) {
			builder.setStyle(style.style);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}

	public static class InboxStyle {

		final Notification.InboxStyle style = new Notification.InboxStyle();

		public InboxStyle setBigContentTitle(CharSequence title) {
			style.setBigContentTitle(title);
			return this;
		}

		public InboxStyle addLine(CharSequence line) {
			style.addLine(line);
			return this;
		}
	}
}
