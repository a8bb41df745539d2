package com.valdedex.effects_sdk;

/**
 * Tones the photo sepia.
 */
class SepiaFilter extends GPUFilterDefinition {

	/**
	 * Needs no inputs beyond the base filter's, so only the shader is named.
	 */
	@Override
	public String getFragmentShaderName() {
		return "sepia_fragment_shader.glsl";
	}
}
