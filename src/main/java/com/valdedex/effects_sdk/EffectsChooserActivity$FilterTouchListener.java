/*
 * Turns touches on the image into filter parameter changes. Pinches scale the selected filter's
 * radius and single-finger moves set its centre point, and each change reapplies the filter
 * through the chooser. onTouch feeds every event to the scale detector first. The scaling flag,
 * set in onScaleBegin and cleared in onScaleEnd, suppresses move handling during a pinch. The
 * chooser's selected filter button and showImageProgress flag are shared state.
 */
package com.valdedex.effects_sdk;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

class EffectsChooserActivity$FilterTouchListener implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener {
    public static final int SCALE_TIME_MS = 20;
    /**
     * Minimum gap in ms between moves that reapply the filter. After an applied move at 1000,
     * moves at 1050 and 1120 reapply only at 1120, since 50 is not over 100 but 120 is.
     */
    private static final long TOUCH_EVENT_DELTA_LIMIT = 100;
    protected float mScaleFactor;
    protected ScaleGestureDetector mScaleDetector;
    protected boolean scaling;
    protected long lastTouchEventTime;

    final EffectsChooserActivity chooser;

    EffectsChooserActivity$FilterTouchListener(EffectsChooserActivity effectsChooserActivity) {
        super();
        chooser = effectsChooserActivity;
        // Starting radius scale. onScale keeps the running product clamped to 0.1 through 1.0.
        mScaleFactor = 0.4f;
        scaling = false;

        mScaleDetector = new ScaleGestureDetector(effectsChooserActivity.getApplicationContext(), this);
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no filter selected the event is left unconsumed, and the scale detector never sees
        // it.
        if (chooser.mSelectedFilterButton == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        // During scaling Do not do the normal touch event stuff
        if (scaling) {
            return true;
        }
        ImageFilter mFilter = chooser.mSelectedFilterButton.mFilter;
        // Only filters with a centre point or radius react to moves. Others fall through to return
        // false.
        if (mFilter.hasCenterPoint() || mFilter.hasRadius()) {
            final int action = event.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // Lifting the finger turns the progress indicator back on for later filter runs.
                chooser.showImageProgress = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getEventTime() - lastTouchEventTime > TOUCH_EVENT_DELTA_LIMIT) {
                    lastTouchEventTime = event.getEventTime();
                    float x = event.getX();
                    float y = event.getY();
                    chooser.showImageProgress = false;
                    // Offsets are measured from the view's content area. For centre-point filters
                    // they become fractions of width and height: x 300 in a 600-wide view with
                    // zero left and padding gives 0.5.
                    float x_offset = x - v.getLeft() - v.getPaddingLeft();
                    float y_offset = y - v.getTop() - v.getPaddingTop();
                    if (mFilter.hasCenterPoint()) {
                        x_offset /= v.getWidth();
                        y_offset /= v.getHeight();
                    }
                    mFilter.setCenterPoint(x_offset, y_offset);
                    chooser.applyFilter(chooser.mSelectedFilterButton);
                    return true;
                }
                // A throttled move restores the progress flag and leaves the event unconsumed.
                chooser.showImageProgress = true;
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        long timeDelta = detector.getTimeDelta();
        // Steps shorter than 20 ms or with a factor below 0.01 are skipped. Returning false lets
        // the detector measure the next step from the last accepted one.
        if (timeDelta < SCALE_TIME_MS || detector.getScaleFactor() < 0.01) {
            return false;
        }
        // The factor compounds across steps: 0.4 times 1.5 gives 0.6, then 0.6 times 2 gives 1.2,
        // which is clamped to 1.0.
        this.mScaleFactor *= detector.getScaleFactor();

        // Don't let the object get too small or too large.
        mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 1.0f));

        if (chooser.mSelectedFilterButton != null && chooser.mSelectedFilterButton.mFilter.hasRadius()) {
            chooser.mSelectedFilterButton.mFilter.setRadius(mScaleFactor);

            // Progress display is off only around this applyFilter call.
            chooser.showImageProgress = false;
            chooser.applyFilter(chooser.mSelectedFilterButton);
            chooser.showImageProgress = true;

            return true;
        }
        // Non-radius filters leave the pinch unhandled, though the clamped factor is still kept
        // for later.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
    }

}
