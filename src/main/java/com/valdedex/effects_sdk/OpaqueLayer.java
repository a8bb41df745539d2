/*
 * Draws a half-transparent black rectangle over its own bounds, clipped first by an attached
 * CropSquare when there is one. It acts as a fixed layer: init turns off moving, scaling and
 * rotating, so the inherited drag behaviour does not apply to it.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

class OpaqueLayer extends DragImage {
    protected Paint transParentPaint;
    protected CropSquare cropSquare;

    public OpaqueLayer(final Context context) {
        super(context);
        init();
    }

    public OpaqueLayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpaqueLayer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void init() {
        // In #AARRGGBB form, alpha 0x80 gives black at roughly half opacity.
        final int color = Color.parseColor("#80000000");
        transParentPaint = new Paint();

        transParentPaint.setColor(color);

        setMovable(false);
        setScalable(false);
        setRotatable(false);
    }

    public void setCropSquare(final CropSquare cropSquare) {
        this.cropSquare = cropSquare;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Save and restore keep the clip applied by the crop square from affecting anything drawn
        // after this layer.
        canvas.save();
        if (cropSquare != null) {
            cropSquare.clipSquare(canvas);
        }
        canvas.drawRect(new RectF(left, top, left + width, top + height), transParentPaint);
        canvas.restore();
    }
}
