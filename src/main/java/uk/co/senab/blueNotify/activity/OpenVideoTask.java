/*
 * Resolves a video id to a playable URL in the background and offers it to the user's apps. The
 * single String argument is the video id. It is looked up through the request service, and the
 * video's full source URL is returned. onPostExecute opens a VIEW intent of type video/mp4 through
 * a chooser titled with the videos label. If no URL came back, it shows the video-processing toast
 * instead.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.Video;
import uk.co.senab.blueNotify.services.FacebookRequestService;

public final class OpenVideoTask extends FPlusAsyncTask {
    final FPlusActivity activity;

    public OpenVideoTask(FPlusActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    protected final void onTaskStart() {
        activity.setBusy(false);
    }

    @Override
    protected final void onTaskFinish() {
        activity.setBusy(true);
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        String videoId = ((String[]) paramArrayOfObject)[0];
        String vidUrl = null;
        FacebookRequestService localFacebookRequestService = activity.getRequestService();
        if (localFacebookRequestService != null) {
            Video video = localFacebookRequestService.getVideo(videoId);
            if (video != null) {
                vidUrl = video.getSrcFull();
            }
        }
        // Null covers three cases: no request service, an unknown video, or a video without a full
        // source.
        return vidUrl;
    }

    @Override
    protected final void onPostExecute(Object result) {
        String paramString = (String) result;
        super.onPostExecute(paramString);
        if (paramString != null) {
            Intent localIntent = new Intent("android.intent.action.VIEW");
            // Data and type are set in one call because calling setType after setData would clear
            // the data URI.
            localIntent.setDataAndType(Uri.parse(paramString), "video/mp4");
            activity.startActivity(IntentFactory.chooserIntent(localIntent, activity.getString(R.string.videos)));

        } else {
            AppHelper.showToast(this.context, activity.getString(R.string.video_processing_message), false);

        }
    }
}
