package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * The filter that adjusts the brightness of the image
 */
class BrightnessFilter extends GPUFilterDefinition {

    /**
     * Instantiates a new BrightnessFilter
     * @param brightness The brightness to use as a parameter
     */
    public BrightnessFilter(float brightness) {
        // Passed to the shader unchanged.
        this.brightness = brightness;
    }

    @Override
    public String getFragmentShaderName() {
        return "image_brightness_fragment_shader.glsl";
    }

    @Override
    public void bindAdditionalInputs(int program) {
        // Looked up by name on every bind; the shader must declare a float uniform named
        // "brightness".
        int uniformBrightness = GLES20.glGetUniformLocation(program, "brightness");
        GLES20.glUniform1f(uniformBrightness, brightness);
    }

    float brightness;
}
