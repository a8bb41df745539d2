package com.valdedex.effects_sdk;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads bitmaps into GL textures for the filters, on the thread that renders them.
 */
class TextureHandleManager {
	private static TextureHandleManager sManager;

	static synchronized TextureHandleManager getTextureHandleManager() {
		if (sManager == null) {
			sManager = new TextureHandleManager();
		}
		return sManager;
	}

	/**
	 * Loads the bitmap into a new texture, bound to the active texture unit.
	 * @param recycle whether the bitmap is recycled once it is loaded
	 * @return the texture's handle
	 */
	public int loadTexture(Bitmap bitmap, boolean recycle) {
		int[] handle = new int[1];
		// The new texture stays bound after return, so later texture calls on this unit target it.
		GLES20.glGenTextures(1, handle, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
		// Linear filtering with no mipmaps and clamp-to-edge wrap, which GLES 2.0 requires for
		// bitmaps whose sides are not powers of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		if (recycle) {
			// The pixels are already uploaded; with recycle true the caller must not use the
			// bitmap afterwards.
			bitmap.recycle();
		}
		return handle[0];
	}

	public static void deleteTexture(int texture) {
		GPUFilterDefinition.deleteTexture(texture);
	}
}
