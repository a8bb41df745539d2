/*
 * Declares what a parent object supplies: its left and top position, scale, rotation, region and
 * rectangles, plus offsetting a rect and applying a matrix by type.
 */
package com.valdedex.effects_sdk;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.EnumSet;

interface Parent {
    int getLeftPosition();
    int getTopPosition();
    void offsetRect(final RectF rect);
    void setMatrix(final Matrix matrix, final EnumSet<MatrixSettings.MatrixType> matrixTypes);
    void getRect(final RectF out);
    float getScale();
    float getRotation();
    RectF calculateRegion();
    void getImageRect(final RectF out);
}
