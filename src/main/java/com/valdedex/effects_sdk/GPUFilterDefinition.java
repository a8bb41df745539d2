package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/** Base class representing a definition of a GPUFilter
 * 
 */
abstract class GPUFilterDefinition {

	/**
	 * One texture handle manager is shared by every filter definition.
	 */
	protected static TextureHandleManager sTextureHandleManager;
	static {
		sTextureHandleManager = TextureHandleManager.getTextureHandleManager();
	}

	public abstract String getFragmentShaderName();

	/** Get the vertex shader for this filter
	 */
	public String getVertexShaderName() {
		return "per_pixel_vertex_shader.glsl";
	}

	/**
	 * Bind the additional textures.
	 */
	public void bindAdditionalTextures(int shaderProgram) {}

	/** Override this in filters that bind additional inputs, such as texture samplers
	 * @param shaderProgram Current shader program
	 */
	public void bindAdditionalInputs(int shaderProgram) {
	}
	public void destroy() {}
	
	/**
	 * Wraps the single handle in the array that glDeleteTextures expects.
	 */
	public static void deleteTexture(int texture){
		int[] textureHandles = new int[1];
		textureHandles[0] = texture;
		GLES20.glDeleteTextures(1, textureHandles, 0);
	}

	/**
	 * Clamps value into the range: minMax(300, 0, 255) gives 255 and minMax(-5, 0, 255) gives 0.
	 * If minValue is greater than maxValue, the result is maxValue.
	 */
	public static int minMax(int value, int minValue, int maxValue) {
		return Math.min(Math.max(value,minValue),maxValue);
	}
	
	public static TextureHandleManager getTextureHandleManager(){
		return sTextureHandleManager;
	}
}
