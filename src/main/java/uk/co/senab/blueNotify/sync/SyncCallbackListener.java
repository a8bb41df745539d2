/*
 * Turns sync progress callbacks into a single notification, but only when the adapter's
 * syncStartedByUser is true. Every call edits the adapter's shared notificationBuilder and reposts
 * it under the same id, so each post replaces the last. onStart and onProgress re-arm the
 * adapter's timeout task, and onComplete cancels it. Below API 14 the content is a custom
 * RemoteViews set in onStart, which onProgress and onComplete read back through getContent. On
 * those versions onStart must therefore run first.
 */
package uk.co.senab.blueNotify.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.MainPreferenceActivity;

final class SyncCallbackListener implements SyncProgressListener {

    final ContactsSyncAdapter syncAdapter;

    SyncCallbackListener(ContactsSyncAdapter adapter) {
        this.syncAdapter = adapter;
    }

    @Override
    public final void onStart() {
        if (syncAdapter.syncStartedByUser) {
            // post runnable after 3 minutes to stop showing sync message
            syncAdapter.handler.removeCallbacks(syncAdapter.timeoutRunnable);
            syncAdapter.handler.postDelayed(syncAdapter.timeoutRunnable, 180000L);

            syncAdapter.notificationBuilder.setSmallIcon(R.drawable.icon);
            syncAdapter.notificationBuilder.setTicker(syncAdapter.context.getString(R.string.sync_facebook));
            syncAdapter.notificationBuilder.setOngoing(true);
            syncAdapter.notificationBuilder.setAutoCancel(false);

            if (Build.VERSION.SDK_INT >= 14) {
                // With max 0 and indeterminate true, the bar animates without a value because the
                // total is not known yet.
                syncAdapter.notificationBuilder.setProgress(0, 0, true);
                syncAdapter.notificationBuilder.setContentTitle(syncAdapter.context.getString(R.string.sync_facebook));

            } else {
                RemoteViews contentView = new RemoteViews(syncAdapter.context.getPackageName(), R.layout.notification_upload);
                contentView.setProgressBar(R.id.progressBar, 100, 0, false);
                contentView.setTextViewText(R.id.uploadingText, syncAdapter.context.getString(R.string.sync_facebook));
                syncAdapter.notificationBuilder.setContent(contentView);
            }

            Intent i = new Intent(syncAdapter.context, MainPreferenceActivity.class);
            // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with this request code and
            // replaces its extras.
            PendingIntent intent = PendingIntent.getActivity(syncAdapter.context, 601, i, PendingIntent.FLAG_UPDATE_CURRENT);
            syncAdapter.notificationBuilder.setContentIntent(intent);

            NotificationManager notificationManager = (NotificationManager) syncAdapter.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // This id is the same in every notify call here and in SyncTimeoutTask, so all of them
            // update one notification.
            notificationManager.notify(4543, syncAdapter.notificationBuilder.build());
        }
    }

    @Override
    public final void onProgress(int progress, int current, int count) {
        if (syncAdapter.syncStartedByUser) {
            syncAdapter.handler.removeCallbacks(syncAdapter.timeoutRunnable);
            syncAdapter.handler.postDelayed(syncAdapter.timeoutRunnable, 180000L);

            if (Build.VERSION.SDK_INT >= 14) {
                // The progress is drawn against a maximum of 100. For example, progress 40,
                // current 12 and count 30 shows the bar at 40 and the text "12/30".
                syncAdapter.notificationBuilder.setProgress(100, progress, false);
                syncAdapter.notificationBuilder.setContentText(current + "/" + count);

            } else {
                // Returns the RemoteViews that onStart set, so the progress text lands in the same
                // layout.
                RemoteViews contentView = syncAdapter.notificationBuilder.getContent();
                contentView.setProgressBar(R.id.progressBar, 100, progress, false);
                contentView.setTextViewText(R.id.uploadingProgText, current + "/" + count);
                syncAdapter.notificationBuilder.setContent(contentView);
            }
            syncAdapter.notificationBuilder.setOngoing(true);
            syncAdapter.notificationBuilder.setAutoCancel(false);

            NotificationManager notificationManager = (NotificationManager) syncAdapter.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(4543, syncAdapter.notificationBuilder.build());
        }
    }

    @Override
    public final void onComplete(int count) {
        if (syncAdapter.syncStartedByUser) {
            boolean success = true;

            syncAdapter.handler.removeCallbacks(syncAdapter.timeoutRunnable);

            String completedText, bottomText;
            if (success) {
                completedText = syncAdapter.context.getString(R.string.sync_completed);
                // Picks the plural form for count and also formats count into it, so 1 and 5 can
                // read differently.
                bottomText = syncAdapter.context.getResources().getQuantityString(R.plurals.uploaded, count,
                        count);

            } else {
                completedText = syncAdapter.context.getString(R.string.sync_failed);
                bottomText = syncAdapter.context.getString(R.string.sync_failed_message);
            }

            if (Build.VERSION.SDK_INT >= 14) {
                syncAdapter.notificationBuilder.setTicker(completedText);
                syncAdapter.notificationBuilder.setContentTitle(completedText);
                // Fills the bar completely and turns off indeterminate mode.
                syncAdapter.notificationBuilder.setProgress(100, 100, false);
                syncAdapter.notificationBuilder.setContentText(bottomText);

            } else {
                RemoteViews contentView = syncAdapter.notificationBuilder.getContent();
                contentView.setTextViewText(R.id.uploadingText, completedText);
                contentView.setProgressBar(R.id.progressBar, 100, 100, false);
                contentView.setTextViewText(R.id.uploadingProgText, bottomText);
                syncAdapter.notificationBuilder.setContent(contentView);
            }
            // The notification stops being ongoing and clears itself when tapped.
            syncAdapter.notificationBuilder.setOngoing(false);
            syncAdapter.notificationBuilder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) syncAdapter.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(4543, syncAdapter.notificationBuilder.build());
        }
        // The last sync time is written whether or not the user started the sync, but only when
        // the adapter found an account.
        if (syncAdapter.prefs != null) {
            syncAdapter.prefs.edit().putLong("pref_last_sync", System.currentTimeMillis()).commit();
        }
    }
}
