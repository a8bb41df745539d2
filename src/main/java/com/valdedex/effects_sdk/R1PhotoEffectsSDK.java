package com.valdedex.effects_sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Entry point of the photo effects SDK: enabled once by the host app, it loads the effects manifest and
 * opens the editor (crop, then effects) on a bitmap, handing the result to the host's listener.
 */
public class R1PhotoEffectsSDK {

	/** Told when the user leaves the editor, with the edited photo or without one. */
	public interface PhotoEffectsListener {
		void onEffectsCanceled();

		void onEffectsComplete(Bitmap bitmap);
	}

	static final String EXTRA_SKIPPED_CROP = "skipped_crop";

	private static R1PhotoEffectsSDK sManager;

	public Context ApplicationContext;
	private String mAppToken;
	private String mBillingLicenseKey;
	// 0: custom crop with the size buttons shown, 1000: custom crop only, 2000: square crop only
	private int mCropMode;
	private PhotoEffectsListener mListener;

	public static synchronized R1PhotoEffectsSDK getManager() {
		if (sManager == null) {
			sManager = new R1PhotoEffectsSDK();
		}
		return sManager;
	}

	/**
	 * Can be called again: the token and key are replaced and the packs reloaded, but the context
	 * and the cancel receiver are set up only on the first call.
	 */
	public void enable(Context context, String appToken, String billingLicenseKey) {
		mAppToken = appToken;
		mBillingLicenseKey = billingLicenseKey;
		if (ApplicationContext == null) {
			ApplicationContext = context.getApplicationContext();
			// the crop and effects screens announce a cancel with this broadcast
			LocalBroadcastManager.getInstance(ApplicationContext).registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					if (mListener != null) {
						mListener.onEffectsCanceled();
					}
				}
			}, new IntentFilter("bitmapeditcanceled"));
		}
		ManifestManager.getInstance().loadAvailablePacks();
	}

	/**
	 * Opens the editor on a photo: the crop screen first, or with crop false straight the effects.
	 */
	public void launchPhotoEffects(Activity activity, Bitmap bitmap, boolean crop, PhotoEffectsListener listener) {
		// One listener at a time: a new launch replaces the previous listener, which then hears
		// nothing.
		mListener = listener;
		// The bitmap reaches the editor through this static field, not through the intent.
		EffectsChooserActivity.SourceBitmap = bitmap;
		Intent intent = new Intent(activity, crop ? CropImage.class : EffectsChooserActivity.class);
		intent.putExtra(EXTRA_SKIPPED_CROP, !crop);
		activity.startActivity(intent);
	}

	/**
	 * Does nothing if no listener was set.
	 */
	final void effectsComplete(Bitmap bitmap) {
		if (mListener != null) {
			mListener.onEffectsComplete(bitmap);
		}
	}

	public String getAppToken() {
		return mAppToken;
	}

	public String getBillingLicenseKey() {
		return mBillingLicenseKey;
	}

	public int getCropMode() {
		return mCropMode;
	}

	public void runOnMainThread(Runnable runnable) {
		// The runnable is queued, so it runs later even when called on the main thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
