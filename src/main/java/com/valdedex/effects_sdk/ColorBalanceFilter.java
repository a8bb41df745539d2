/*
 * Picks one of three color-balance fragment shaders from the constant passed in, and uploads the
 * scaled amount as a float uniform.
 */
package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * Does the color balance, values needed:
 * cyan  - red
 * magenta - green
 * yellow - blue
 */
class ColorBalanceFilter extends GPUFilterDefinition {

    public static final int YELLOW_BLUE = 3;
    public static final int MAGENTA_GREEN = 2;
    public static final int CYAN_RED = 1;

    public ColorBalanceFilter(int whichBalance, int amount) {
        mFilterToUse = whichBalance;
        // Divides by 255, so 255 gives 1.0 and 128 gives about 0.502.
        mAmount = amount / 255f;
    }

    @Override
    public String getFragmentShaderName() {
        // Any value other than CYAN_RED or MAGENTA_GREEN, including 0, falls through to the
        // yellow-blue shader.
        return mFilterToUse == CYAN_RED
                ? "color_balance_cyan_red.glsl"
                : mFilterToUse == MAGENTA_GREEN
                ? "color_balance_magenta_green.glsl" : "color_balance_yellow_blue.glsl";
    }

    @Override
    public void bindAdditionalInputs(int filterProgram) {
        int uniformAmount = GLES20.glGetUniformLocation(filterProgram, "amount");
        GLES20.glUniform1f(uniformAmount, mAmount);
    }

    int mFilterToUse;
    float mAmount;
}
