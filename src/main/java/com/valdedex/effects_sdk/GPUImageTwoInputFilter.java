/*
 * Adds an alpha uniform and a second texture to a pass: the overlay bitmap is uploaded to unit 2
 * on each pass and named inputImageTexture2, and destroy releases both the texture and the bitmap.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A filter that blends a second image over the photo with some alpha.
 */
abstract class GPUImageTwoInputFilter extends GPUFilterDefinition {
	private Bitmap mOverlay;
	private int mOverlayTexture;
	protected float mAlpha;

	GPUImageTwoInputFilter(Bitmap overlay, float alpha) {
		mOverlay = overlay;
		mAlpha = alpha;
	}

	@Override
	public void bindAdditionalInputs(int program) {
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "alpha"), mAlpha);
	}

	@Override
	public void bindAdditionalTextures(int program) {
		// Unit 2 keeps the overlay apart from the input on unit 0; the previous pass's overlay
		// texture is deleted first, so only one handle is kept.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		if (mOverlayTexture != 0) {
			TextureHandleManager.deleteTexture(mOverlayTexture);
		}
		mOverlayTexture = sTextureHandleManager.loadTexture(mOverlay, false);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture2"), 2);
	}

	@Override
	public void destroy() {
		// Zeroing the handle and nulling the overlay make a second destroy do nothing.
		if (mOverlayTexture != 0) {
			TextureHandleManager.deleteTexture(mOverlayTexture);
			mOverlayTexture = 0;
		}
		if (mOverlay != null) {
			mOverlay.recycle();
			mOverlay = null;
		}
	}
}
