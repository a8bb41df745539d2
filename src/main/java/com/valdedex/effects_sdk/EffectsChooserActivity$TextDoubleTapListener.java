/*
 * On a double tap, reopens the text editor for the drag layout's current text. It uses the same
 * inset geometry as a new text but passes false as the last flag. With no current text, default
 * gesture handling applies.
 */
package com.valdedex.effects_sdk;

import android.view.GestureDetector;
import android.view.MotionEvent;

class EffectsChooserActivity$TextDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    private static final int TEXT_EDITOR_INSET = 20;

    private final EffectsChooserActivity eca;

    EffectsChooserActivity$TextDoubleTapListener(EffectsChooserActivity effectsChooserActivity) {
        eca = effectsChooserActivity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        DragText currentText = eca.dragLayout.getCurrentText();
        if (currentText != null) {
            int[] editBoxCoordinates = new int[2];
            eca.dragLayout.getLocationOnScreen(editBoxCoordinates);
            eca.showTextEditor(currentText, TEXT_EDITOR_INSET, editBoxCoordinates[1] + TEXT_EDITOR_INSET, eca.dragLayout.getWidth()
                    - TEXT_EDITOR_INSET * 2, eca.dragLayout.getHeight() - TEXT_EDITOR_INSET * 2, false);
            // Returning true marks the double tap as consumed.
            return true;
        }
        return super.onDoubleTap(event);
    }
}
