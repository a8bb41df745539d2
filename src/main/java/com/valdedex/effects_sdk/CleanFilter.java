package com.valdedex.effects_sdk;

/**
 * Filter that renders with the clean shader
 */
class CleanFilter extends GPUFilterDefinition {

    /**
     * Only the fragment shader is chosen; no extra uniforms are bound here.
     */
    @Override
    public String getFragmentShaderName() {
        return "clean.glsl";
    }
}
