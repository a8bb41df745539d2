/*
 * GPU filter that applies a tone curve stored in a bitmap, which the named fragment shader samples
 * from a second texture. The bitmap is uploaded anew on each bindAdditionalTextures call, and
 * destroy frees both the bitmap and the texture.
 */
package com.valdedex.effects_sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLES20;

class PreCalculatedCurveFilter extends GPUFilterDefinition {
  private Bitmap mCurveBitmap;
  private int toneCurveTexture;

  public PreCalculatedCurveFilter(final Bitmap curveBitmap) {
      mCurveBitmap = curveBitmap;
  }

  @Override
  public void destroy() {
    if (mCurveBitmap != null) {
      mCurveBitmap.recycle();
      mCurveBitmap = null;
    }
    if (toneCurveTexture != 0) {
      TextureHandleManager.deleteTexture(toneCurveTexture);
    }
    toneCurveTexture = 0;
  }

  @Override
  public String getFragmentShaderName() {
      return "image_tone_curve_fragment_shader.glsl";
  }

  @Override
  public void bindAdditionalInputs(final int program) { }

  @Override
  @SuppressLint("InlinedApi") public void bindAdditionalTextures(final int program) {
    final int toneCurveTextureUn = GLES20.glGetUniformLocation(program, "toneCurveTexture");
    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    // The previous upload is deleted first so that repeated binds do not leave textures behind.
    if (toneCurveTexture != 0) {
      TextureHandleManager.deleteTexture(toneCurveTexture);
      toneCurveTexture = 0;
    }
    toneCurveTexture = sTextureHandleManager.loadTexture(mCurveBitmap, false);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture);
    // Sampler unit 1 matches the GL_TEXTURE1 unit activated above.
    GLES20.glUniform1i(toneCurveTextureUn, 1);
  }
}
