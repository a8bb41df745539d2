package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * RelativeLayout which implements the Checkable interface. To add a checked state to this View, implement a <selector>
 * in your drawable directory and set it as the background to this RelativeLayout.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked = false;

    /**
     * Constructor which forwards args to super
     */
    public CheckableRelativeLayout(Context context) {
        // Passes null attrs, so no XML attributes are read.
        super(context, null);
    }

    /**
     * Constructor which forwards args to super
     */
    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor which forwards args to super
     */
    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            // Rebuilds the drawable state through onCreateDrawableState, so the selector
            // background shows the new state.
            this.refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates writes state_checked into free
        // space at the end of the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Invalidating makes the background redraw with the state list's new drawable.
        invalidate();
    }
}
