/*
 * Holds a filter item's actions, reports which adjustments they take by their types, and forwards
 * each adjustment to every action. apply runs the actions as an asynchronous chain: each action's
 * result becomes the next action's input. The last result, or the first failure, is posted to the
 * caller on the main thread. Adjustments are kept by the actions themselves, so set them before
 * calling apply.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A filter item of a filter pack: its actions applied one after the other, with the adjustments (center,
 * radius, scale, angle, intensity) its actions take.
 */
class ImageFilter {

	interface Callback {
		void onFilterDone(Bitmap bitmap, Object tag);

		void onFilterFailed(ACTION_FAILURE_TYPE type);
	}

	enum ACTION_FAILURE_TYPE {
		MISSING_BITMAP, OTHER
	}

	protected String mName;
	private final List<FilterAction> mActions;

	ImageFilter(Item item) {
		mName = item.name;
		// A null action list becomes empty, so apply then delivers the input bitmap at once; a
		// non-null list is the item's own list, not a copy.
		mActions = item.actions == null ? new ArrayList<FilterAction>() : item.actions;
	}

	/**
	 * True when at least one action's type is among the given types; with no actions every
	 * has-check is false.
	 */
	private boolean has(FilterActionType... types) {
		for (FilterAction action : mActions) {
			if (Arrays.asList(types).contains(action.getType())) {
				return true;
			}
		}
		return false;
	}

	public boolean hasCenterPoint() {
		return has(FilterActionType.Bulge, FilterActionType.Swirl, FilterActionType.Pinch, FilterActionType.Stretch);
	}

	public boolean hasRadius() {
		return has(FilterActionType.Bulge, FilterActionType.Swirl, FilterActionType.Pinch);
	}

	public boolean hasScale() {
		return has(FilterActionType.Bulge, FilterActionType.Pinch);
	}

	public boolean hasAngle() {
		return has(FilterActionType.Swirl);
	}

	public boolean hasIntensity() {
		return has(FilterActionType.Emboss);
	}

	/**
	 * Every action gets the point, whatever its type; hasCenterPoint tells whether any action is
	 * of a type that takes one.
	 */
	public void setCenterPoint(float x, float y) {
		for (FilterAction action : mActions) {
			action.setCenterPoint(x, y);
		}
	}

	public void setRadius(float radius) {
		for (FilterAction action : mActions) {
			action.setRadius(radius);
		}
	}

	public void setScale(float scale) {
		for (FilterAction action : mActions) {
			action.setScale(scale);
		}
	}

	public void setAngle(float angle) {
		for (FilterAction action : mActions) {
			action.setAngle(angle);
		}
	}

	public void setIntensity(float intensity) {
		for (FilterAction action : mActions) {
			action.setIntensity(intensity);
		}
	}

	/**
	 * Applies the actions in turn; the callback comes on the main thread.
	 * @param size the size the result is shown at
	 */
	public void apply(Bitmap bitmap, RendererOptions options, int size, Callback callback) {
		applyFrom(0, bitmap, options, size, callback);
	}

	private void applyFrom(final int index, final Bitmap bitmap, final RendererOptions options, final int size, final Callback callback) {
		// Index equals the size once every action has run: with 2 actions, indexes 0 and 1 apply
		// them and index 2 delivers the result.
		if (index == mActions.size()) {
			R1PhotoEffectsSDK.getManager().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onFilterDone(bitmap, null);
				}
			});
			return;
		}
		mActions.get(index).apply(bitmap, size, options, new Callback() {
			@Override
			public void onFilterDone(Bitmap result, Object tag) {
				// Intermediate steps run on whatever thread the action calls back on; only the
				// final callback is moved to the main thread, with a null tag.
				applyFrom(index + 1, result, options, size, callback);
			}

			@Override
			public void onFilterFailed(final ACTION_FAILURE_TYPE type) {
				// A failure ends the chain, so later actions never run and onFilterDone is not
				// called.
				R1PhotoEffectsSDK.getManager().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onFilterFailed(type);
					}
				});
			}
		});
	}
}
