package com.valdedex.effects_sdk;

/**
 * Turns the photo grey.
 */
class GreyscaleFilter extends GPUFilterDefinition {

	/**
	 * Needs no inputs beyond the photo itself.
	 */
	@Override
	public String getFragmentShaderName() {
		return "greyscale_fragment_shader.glsl";
	}
}
