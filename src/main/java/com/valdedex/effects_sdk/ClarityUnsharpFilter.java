/*
 * Sharpens an image through GPU stages: stages 0 and 1 run a gaussian blur, stage 2 runs an
 * unsharp mask fed by two textures, and stage 3 runs a saturation pass. The stage number from
 * getActiveStage drives both getOverrideBitmap and bindAdditionalTextures, which share
 * cachedOriginal. The bitmap seen at stage 0 is held until stage 2, where it is handed back and
 * the incoming bitmap is kept for upload as the second texture. This class owns the handle
 * filterSourceTexture2, which both the stage-2 bind and destroy release.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;
import android.opengl.GLES20;

class ClarityUnsharpFilter extends GPUImageMultiPassFilter {

	public ClarityUnsharpFilter(int width, int height) {
		super(3);
		
		retainsOriginal = true;
		_width = width;
		_height = height;
		fragmentShaders[0] = "gaussian_blur_fragment_shader.glsl";
		vertexShaders[0] = "gaussian_blur_vertex_shader.glsl";
		fragmentShaders[1] = "gaussian_blur_fragment_shader.glsl";
		vertexShaders[1] = "gaussian_blur_vertex_shader.glsl";
		fragmentShaders[2] = "unsharp_mask_fragment_shader.glsl";
		vertexShaders[2] = "two_input_texture_vertex_shader.glsl";
		fragmentShaders[3] = "saturation_fragment_shader.glsl";
		vertexShaders[3] = "per_pixel_vertex_shader.glsl";
		
		// The defaults follow the setters' scales: a saturation of 1.2 equals setSaturation(0.6).
		_intensity = 0.55f;
		_blurSize = 1.0f;
		_saturation = 1.2f;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		if (filterSourceTexture2 != 0)
			TextureHandleManager.deleteTexture(filterSourceTexture2);
		// Zeroing the handle keeps a later destroy or stage-2 bind from deleting it a second time.
		filterSourceTexture2 = 0;
	}
	
	// override the original bitmap for sharp in some stages
	@Override
	public Bitmap getOverrideBitmap(Bitmap originalBitmap) {
		// Only stages 0 and 2 touch the cache; every other stage returns null.
		if (getActiveStage() == 0)
		{
			cachedOriginal = originalBitmap;
		}
		else if (getActiveStage() == 2)
		{
			// store the cached original returning the previous cached
			Bitmap tstBitmap = cachedOriginal;
			// Trace: stage 0 receives A and caches it. Stage 2 receives B, returns A and caches B,
			// so B is what gets uploaded as inputImageTexture2.
			cachedOriginal = originalBitmap;
			return tstBitmap;
		}
		return null;
	}
	
	// override this method if your filter requires additional textures (beyond just the subject image)
	// or requires additional inputs other than uniforms and attributes
	@Override
	public void bindAdditionalTextures(int filterProgram) {
		super.bindAdditionalInputs(filterProgram);
		if (getActiveStage() == 0 || getActiveStage() == 1) {
			int uniformBlurSize = GLES20.glGetUniformLocation(filterProgram, "blurSize");
			GLES20.glUniform1f(uniformBlurSize, _blurSize);
				
			int width = GLES20.glGetUniformLocation(filterProgram, "texelWidthOffset");
			GLES20.glUniform1f(width, _width);
				
			int height = GLES20.glGetUniformLocation(filterProgram, "texelHeightOffset");
			GLES20.glUniform1f(height, _height);
		}
		else if (getActiveStage() == 2) {
			int uniformFilterSourceTexture2 = GLES20.glGetUniformLocation(filterProgram, "inputImageTexture2");
			
			int uniformIntensity = GLES20.glGetUniformLocation(filterProgram, "intensity");
			GLES20.glUniform1f(uniformIntensity, _intensity);
							
			// set up the texture unit
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			// Any texture from an earlier render is freed first, so at most one such handle is
			// held at a time.
			if (filterSourceTexture2 != 0)
			{
				TextureHandleManager.deleteTexture(filterSourceTexture2);
				filterSourceTexture2 = 0;
			}
			filterSourceTexture2 = sTextureHandleManager.loadTexture(cachedOriginal, false);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			
			// bind the texture to this unit
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
				
			// tell the source image texture to use this unit
			GLES20.glUniform1i(uniformFilterSourceTexture2, 1);
		}
		else if (getActiveStage() == 3) {
			int uniformSaturation = GLES20.glGetUniformLocation(filterProgram, "saturation");
			GLES20.glUniform1f(uniformSaturation, _saturation);
		}
	}
	
	public void setIntensity(float intensity) {
		_intensity = intensity;
	}
	
	public void setSaturation(float saturation) {
		_saturation = saturation * 2.0f;
	}

    public void setBlurSize(float blurSize) {
        _blurSize = blurSize;
    }

    float _width;
	float _height;
	float _intensity;
    float _blurSize;
	float _saturation;
	private int filterSourceTexture2;
}
