/*
 * Handles a tap on a filter button. A String tag marks the no-filter button, which deselects the
 * current filter, restores the unfiltered image and detaches the drag layout's touch listener. Any
 * other view is treated as a FilterButton and set up for applying.
 */
package com.valdedex.effects_sdk;

import android.view.View;

class EffectsChooserActivity$FilterClickListener implements View.OnClickListener {
    private final EffectsChooserActivity eca;

    EffectsChooserActivity$FilterClickListener(EffectsChooserActivity effectsChooserActivity) {
        eca = effectsChooserActivity;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof String) {
            // Null filter pack button.
            if (eca.mSelectedFilterButton != null) {
                // With nothing selected, a tap on the no-filter button changes nothing.
                eca.mSelectedFilterButton.setFilterSelected(false);
                eca.mSelectedFilterButton = null;

                eca.mImageView.setImageBitmap(eca.mScaledInput);
                eca.mImageView.invalidate();

                eca.funHouseSeekBar.setVisibility(View.GONE);

                // With the listener cleared, touches on the drag layout no longer reach filter
                // gesture handling.
                eca.dragLayout.setOnTouchListener(null);
                eca.dragLayout.invalidate();

            }
        }
        else {
            FilterButton fb = (FilterButton) v;
            eca.setUpApplyFilter(fb);
        }
    }
}
