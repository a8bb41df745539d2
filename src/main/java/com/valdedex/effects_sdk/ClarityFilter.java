/*
 * Renders with a sharp-clarity vertex and fragment shader pair and uploads saturation and
 * sharpness as float uniforms.
 */
package com.valdedex.effects_sdk;

import android.opengl.GLES20;

class ClarityFilter extends GPUFilterDefinition {

    public ClarityFilter(float saturation, float sharpness) {
        // Convert normalized saturation and sharpness values
        this.saturation = saturation * 2.0f;
        // Recentres sharpness so that 0 gives -4, 0.5 gives 0 and 1 gives 4. Saturation 0.5
        // becomes 1.0.
        this.sharpness = (sharpness - 0.50f) * 8.0f;
    }

    @Override
    public String getFragmentShaderName() {
        return "sharp_clarity_fragment_shader.glsl";
    }

    @Override
    public String getVertexShaderName() {
        return "sharp_clarity_vertex_shader.glsl";
    }

    @Override
    public void bindAdditionalInputs(int program) {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "saturation"), saturation);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sharpness"), sharpness);
    }

    float saturation;
    float sharpness;
}
