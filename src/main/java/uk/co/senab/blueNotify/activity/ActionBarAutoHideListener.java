/*
 * On every global layout pass, compares the root view's height with the anchor view's height plus
 * the action bar height and a margin. It hides the activity's support action bar when the leftover
 * space exceeds a threshold and shows it again otherwise.
 */
package uk.co.senab.blueNotify.activity;

import android.view.View;
import uk.co.senab.blueNotify.AppHelper;


// Hides the action bar while the soft keyboard takes up most of the screen
final class ActionBarAutoHideListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    /**
     * Sizes start in dp and are converted to pixels here, because onGlobalLayout compares them
     * against view heights, which are in pixels.
     */
    public ActionBarAutoHideListener(StreamActivity streamactivity, View view)
    {
        activity = streamactivity;
        extraOffset = 25;
        actionBarHeight = 96;
        keyboardThreshold = 100;
        anchorView = view;
        extraOffset = (int) AppHelper.dpToPixels(streamactivity, extraOffset);
        actionBarHeight = (int) AppHelper.dpToPixels(streamactivity, actionBarHeight);
        keyboardThreshold = (int) AppHelper.dpToPixels(streamactivity, keyboardThreshold);
    }

    @Override
    public final void onGlobalLayout()
    {
        int i = anchorView.getRootView().getHeight();
        boolean flag;
        int j;
        if(activity.getSupportActionBar().isShowing())
        {
            j = 0 + actionBarHeight;
        } else
        {
            j = 0;
        }
        // Example with a scale of 1 and the bar showing: k = 96 + 600 + 25 = 721 for a 600 px
        // anchor, and a 1280 px root leaves 559 > 100, so the bar hides. A 1150 px anchor gives k
        // = 1271, which leaves 9, so the bar shows.
        int k = j + (anchorView.getHeight() + extraOffset);
        if(i - k > keyboardThreshold)
            flag = true;
        else
            flag = false;
        if(flag)
        {
            // The bar is hidden or shown only when its state differs, so repeated layout passes
            // make no extra calls.
            if(activity.getSupportActionBar().isShowing())
                activity.getSupportActionBar().hide();
        } else
        if(!activity.getSupportActionBar().isShowing())
            activity.getSupportActionBar().show();
    }

    private int actionBarHeight;
    private View anchorView;
    final StreamActivity activity;
    private int extraOffset;
    private int keyboardThreshold;
}
