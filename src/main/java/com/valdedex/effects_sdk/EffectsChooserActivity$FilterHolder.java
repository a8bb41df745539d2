/*
 * Groups a filter pack's name, its image filters and the view group holding their buttons, tied to
 * one chooser activity.
 */
package com.valdedex.effects_sdk;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A wrapper for a filterPack object.
 */
class EffectsChooserActivity$FilterHolder {
    String name;
    ArrayList<ImageFilter> filters;
    ViewGroup buttonHolder;

    final EffectsChooserActivity chooser;

    EffectsChooserActivity$FilterHolder(EffectsChooserActivity effectsChooserActivity) {
        chooser = effectsChooserActivity;
    }
}
