/*
 * Runs on the adapter's handler when SyncCallbackListener has not re-armed the timeout within its
 * delay. It turns the shared notification into a finished, dismissable one. Because success is
 * false, it shows the failed title and message, with the bar drawn full.
 */
package uk.co.senab.blueNotify.sync;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import uk.co.senab.blueNotify.R;

final class SyncTimeoutTask implements Runnable {

    final ContactsSyncAdapter syncAdapter;

    SyncTimeoutTask(ContactsSyncAdapter adapter) {
        this.syncAdapter = adapter;
    }

    @Override
    public final void run() {
        boolean success = false;
        int uploadCount = 0;

        // Clears any other queued copy of this task on the adapter's handler.
        syncAdapter.handler.removeCallbacks(syncAdapter.timeoutRunnable);

        String completedText, bottomText;
        if (success) {
            completedText = syncAdapter.context.getString(R.string.sync_completed);
            bottomText = syncAdapter.context.getResources().getQuantityString(R.plurals.uploaded, uploadCount,
                    uploadCount);

        } else {
            completedText = syncAdapter.context.getString(R.string.sync_failed);
            bottomText = syncAdapter.context.getString(R.string.sync_failed_message);
        }

        if (Build.VERSION.SDK_INT >= 14) {
            syncAdapter.notificationBuilder.setTicker(completedText);
            syncAdapter.notificationBuilder.setContentTitle(completedText);
            syncAdapter.notificationBuilder.setProgress(100, 100, false);
            syncAdapter.notificationBuilder.setContentText(bottomText);

        } else {
            // Reuses the layout that onStart stored in the builder before API 14.
            RemoteViews contentView = syncAdapter.notificationBuilder.getContent();
            contentView.setTextViewText(R.id.uploadingText, completedText);
            contentView.setProgressBar(R.id.progressBar, 100, 100, false);
            contentView.setTextViewText(R.id.uploadingProgText, bottomText);
            syncAdapter.notificationBuilder.setContent(contentView);
        }
        // Matches onComplete, so the user can dismiss the notification or have it cleared by
        // tapping.
        syncAdapter.notificationBuilder.setOngoing(false);
        syncAdapter.notificationBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) syncAdapter.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reuses the id from SyncCallbackListener, which replaces the ongoing sync notification.
        notificationManager.notify(4543, syncAdapter.notificationBuilder.build());
    }
}
