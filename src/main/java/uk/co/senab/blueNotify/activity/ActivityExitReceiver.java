/*
 * Finishes the activity passed to the constructor whenever a broadcast reaches this receiver. A
 * weak reference keeps the activity from being held by the receiver.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

final class ActivityExitReceiver extends BroadcastReceiver
{

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // If the activity has already been garbage collected, the get returns null and nothing is
        // finished.
        Activity activity = (Activity)activityRef.get();
        if(activity != null)
            activity.finish();
    }

    public ActivityExitReceiver(Activity activity)
    {
        activityRef = new WeakReference(activity);
    }

    WeakReference activityRef;
}
