/*
 * Applies a tapped text style. If the drag layout has a current text, only its colour and font
 * change. Otherwise a new draggable text is built from the item's default text, size, shadow,
 * colour and font, placed over the image, recorded and opened in the text editor. Fonts are loaded
 * once per font file string and kept in the activity's fontCache.
 */
package com.valdedex.effects_sdk;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

/**
 * Select a text piece from the list and drop it on the view.
 */
class EffectsChooserActivity$TextClickListener implements View.OnClickListener {
    /**
     * Vertical start position for a new text.
     */
    private static final int DEFAULT_TEXT_DRAG_Y_OFFSET = 80;
    /**
     * Margin inside the drag layout used to place and size the text editor box.
     */
    private static final int TEXT_EDITOR_INSET = 20;

    private final EffectsChooserActivity eca;

    EffectsChooserActivity$TextClickListener(EffectsChooserActivity effectsChooserActivity) {
        eca = effectsChooserActivity;
    }

    @Override
    public void onClick(View v) {
        // New text item selected, or change the font color of the current text.
        Item textItem = (Item) v.getTag();
        String textJson = textItem.default_text;
        String textColor = textItem.font_color;
        // Colours written with a 0x prefix get # so Color.parseColor accepts them, e.g. 0xFF0000
        // becomes #FF0000.
        if (textColor.startsWith("0x")) {
            textColor = textColor.replace("0x", "#");
        }
        int textColorId = Color.WHITE;
        // An unparseable colour leaves the white default in place.
        try {
            textColorId = Color.parseColor(textColor);
        } catch (IllegalArgumentException iae) {
            // The text color was invalid, default to white.
        }

        // A font size of 0 means unset and falls back to 30 sp.
        int textSize = textItem.font_size == 0 ? 30 : textItem.font_size;
        String fontFile = textItem.font_file;
        // The cache key is the raw font_file string, so items naming the same file share one
        // Typeface.
        Typeface tf = eca.fontCache.get(fontFile);
        if (tf == null) {
            tf = Typeface
                    .createFromFile(EffectsAssetManager.getInstance().assetFileFromUri(textItem.pack, Uri.parse(fontFile)));
            eca.fontCache.put(fontFile, tf);
        }

        DragText currentText = eca.dragLayout.getCurrentText();
        if (currentText != null) {
            currentText.setTextColor(textColorId);
            // The existing text keeps its content, size and shadow. Only its colour, and its
            // typeface when one loaded, are replaced.
            if (tf != null) currentText.setTypeface(tf);
            eca.dragLayout.invalidate();
        }
        else {
            final DragText dragText = new DragText(eca);
            dragText.setText(textJson);
            dragText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            if (textItem.needs_shadow) {
                dragText.setShadowLayer(10, 2, 2, Color.BLACK);
            }
            dragText.setTextColor(textColorId);
            if (tf != null) dragText.setTypeface(tf);
            dragText.setDragWidth(eca.mImageView.getWidth());
            dragText.setPosition(eca.mImageView.getLeftPosition(), DEFAULT_TEXT_DRAG_Y_OFFSET);
            dragText.setTag(R.id.item_key, textItem);
            eca.currentTexts.add(textItem);
            eca.addText(dragText);
            dragText.setParentView(eca.mImageView);
            int[] editBoxCoordinates = new int[2];
            eca.dragLayout.getLocationOnScreen(editBoxCoordinates);
            // The box sits the inset in from the left and below the layout's on-screen top, sized
            // to the layout minus the inset on each side. A 720 by 1000 layout at screen y 100
            // gives a box at 20, 120, sized 680 by 960.
            eca.showTextEditor(dragText, TEXT_EDITOR_INSET, editBoxCoordinates[1] + TEXT_EDITOR_INSET, eca.dragLayout.getWidth() - TEXT_EDITOR_INSET * 2,
                    eca.dragLayout.getHeight() - TEXT_EDITOR_INSET * 2, true);
        }
    }
}
