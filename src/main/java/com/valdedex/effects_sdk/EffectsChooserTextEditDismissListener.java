/*
 * When the text-edit popup is dismissed, copies the field's text into the DragText and re-measures
 * it. It uses reMeasure when initial is true and forceMeasure otherwise.
 */
package com.valdedex.effects_sdk;

import android.widget.EditText;
import android.widget.PopupWindow;

  class EffectsChooserTextEditDismissListener implements PopupWindow.OnDismissListener {
      final EffectsChooserActivity activity;
      final DragText editText;
      final EditText textField;
      final boolean initial;

      EffectsChooserTextEditDismissListener(EffectsChooserActivity paramEffectsChooserActivity, DragText paramDragText, EditText paramEditText, boolean paramBoolean) {
          activity = paramEffectsChooserActivity;
          editText = paramDragText;
          textField = paramEditText;
          initial = paramBoolean;
      }

      public void onDismiss() {
          editText.setText(textField.getText().toString());
        if (initial) {
              editText.reMeasure();
          } else {
              editText.forceMeasure();
          }
          // Redraws the drag layout so the new text and size appear at once.
          activity.dragLayout.invalidate();
    }
}
