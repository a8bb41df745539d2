/*
 * A TextView that keeps its own position (left, top), size, rotation and scale in fields and draws
 * itself through a matrix built from them, so callers can move, rotate and resize it inside a
 * parent view. onMeasure picks one of three modes depending on whether width, height or neither is
 * zero. setScale and updateScale rebuild the text size from initialTextSize and re-measure.
 * pushSettings and popSettings keep a stack of geometry snapshots. calculateRegion and
 * getBorderRect map the four corners through the matrix to get bounding boxes.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.EnumSet;
import java.util.LinkedList;

/**
 * left and top are this class's own fields, separate from the View layout position. onDraw applies
 * them through the canvas matrix.
 */
class DragText extends TextView {
    /**
     * Upper and lower bounds that setScale clamps each new scale to. For example, a current scale
     * of 6 times a factor of 2 gives 12, which is clamped to 8.
     */
    public static final float MAX_SCALE_FACTOR = 8f;
    public static final float MIN_SCALE_FACTOR = 0.5f;
    public static final float START_SCALE = 1f;
    public static final float START_ROTATION = 0f;
    public static final int PARENT_MARGIN = 40;

    protected Layer layer;
    protected String name;
    /**
     * heightPixels from these metrics caps every measured height in onMeasure and calcScale.
     */
    private DisplayMetrics displayMetrics;

    protected Paint mRedPaint;
    /**
     * Dashed outline drawn around the text only while the view is selected and showBorder is set.
     */
    protected Paint mOutlinePaint;

    /**
     * Measure bounds used by calcScale when useWidth is false, which is the updateScale path.
     */
    protected int composeHeight;
    protected int composeWidth;
    protected int height;
    protected int width;
    protected int left;
    protected int top;
    /**
     * Base width that calcScale multiplies by xScale. It is captured on the first full measure and
     * kept across later full measures.
     */
    protected int initialWidth;

    /**
     * Floors for scaled sizes in calcScale. minHeight also floors the height-only measure pass.
     */
    protected int minWidth = 100;
    protected int minHeight = 80;

    protected int parentOffsetX;    // offset of parent
    protected int parentOffsetY;

    protected boolean moved = false;
    protected boolean scaled = false;
    protected boolean rotated = false;
    protected boolean movable = true;
    protected boolean scalable = true;
    protected boolean rotatable = true;
    protected boolean selected = true;
    protected boolean showBorder = true;

    /**
     * Base height that yScale multiplies.
     */
    protected int singleLineHeight;
    /**
     * Base text size. calcScale multiplies it by mTextScale to get the pixel text size.
     */
    protected float initialTextSize;
    protected Parent parent;

    /**
     * Shared by onDraw, calculateRegion and getBorderRect. updateMatrix resets it before each use,
     * so its contents are only meaningful right after that call.
     */
    protected Matrix mMatrix = new Matrix();
    protected float mXScale = START_SCALE;
    protected float mYScale = START_SCALE;
    protected float mTextScale = START_SCALE;

    protected float mRotationDegrees = START_ROTATION;

    /**
     * calculateRegion and getBorderRect return this same object, so each call overwrites the
     * rectangle returned by the previous one.
     */
    protected RectF hitRect = new RectF();         // temp
    protected RectF windowRect = new RectF();         // temp
    /**
     * Four corners as x,y pairs in the order (0,0), (w,0), (w,h), (0,h), filled by setupPoints.
     */
    protected float[] points = new float[8];

    /**
     * Used as a stack: pushSettings appends at the end and popSettings removes from the end.
     */
    protected LinkedList<DragSettings> settingsQueue = new LinkedList<DragSettings>();

    public DragText(Context context) {
        super(context);
        init();
    }

    public DragText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /** Common initializations */
    protected void init() {
        displayMetrics = getResources().getDisplayMetrics();
        mRedPaint = new Paint();
        mRedPaint.setStrokeWidth(UIHelper.toPx(getContext(), 2f));
        mRedPaint.setColor(Color.RED);
        mRedPaint.setStyle(Paint.Style.STROKE);

        mOutlinePaint = new Paint();
        mOutlinePaint.setStrokeWidth(UIHelper.toPx(getContext(), 1f));
        mOutlinePaint.setColor(Color.parseColor("#f7d80a"));
        mOutlinePaint.setStyle(Paint.Style.STROKE);

        // Dash pattern of 10 px drawn, then 5 px skipped, starting at phase 0.
        DashPathEffect dash = new DashPathEffect(new float[]{
                10,
                5
        }, 0);
        mOutlinePaint.setPathEffect(dash);

        // The view starts selected, so the border shows until a caller deselects it.
        setSelected(true);
    }

    /** save current settings */
    public void pushSettings() {
        DragSettings settings = new DragSettings();
        settings.angle = mRotationDegrees;
        settings.xScale = mXScale;
        settings.yScale = mYScale;
        settings.imageHeight = height;
        settings.imageWidth = width;
        settings.left = left;
        settings.top = top;
        settings.parentOffsetX = parentOffsetX;
        settings.parentOffsetY = parentOffsetY;
        settingsQueue.add(settings);
    }

    /** restore last saved settings */
    public void popSettings() {
        // Does nothing on an empty stack. Restored values only trigger a redraw, not a layout
        // request.
        if (settingsQueue.size() > 0) {
            DragSettings settings = settingsQueue.removeLast();
            mRotationDegrees = settings.angle;
            mXScale = settings.xScale;
            mYScale = settings.yScale;
            height = settings.imageHeight;
            width = settings.imageWidth;
            left = settings.left;
            top = settings.top;
            parentOffsetX = settings.parentOffsetX;
            parentOffsetY = settings.parentOffsetY;
            this.invalidate();
        }
    }

    /** revert to earliest saved settings */
    public void clearSettings() {
        if (settingsQueue.size() > 0) {
            for (int i = settingsQueue.size() - 1; i > 0; i--) {
                settingsQueue.removeLast();
            }
            popSettings();
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDragHeight() {
        return height;
    }

    public int getDragWidth() {
        return width;
    }

    public float getXScale() {
        return mXScale;
    }

    public void setXScale(float xScale) {
        this.mXScale = xScale;
    }

    public float getYScale() {
        return mYScale;
    }

    public void setYScale(float yScale) {
        this.mYScale = yScale;
    }

    public float getTextScale() {
        return mTextScale;
    }

    public void setTextScale(float textScale) {
        mTextScale = textScale;
    }

    /**
     * Reapplies the current scales with useWidth false, so the text is measured within the compose
     * bounds and width is taken from that measurement.
     */
    public void updateScale() {
        calcScale(this.mXScale, this.mYScale, this.mTextScale, false);
    }

    /**
     * Also sets the base height for yScale and resets all scales to 1, without re-measuring or
     * changing the text size.
     */
    public void setDragHeight(int height) {
        this.height = height;
        singleLineHeight = height;
        resetScale();
    }

    /**
     * Also sets the base width for xScale and resets all scales to 1.
     */
    public void setDragWidth(int width) {
        this.width = width;
        initialWidth = width;
        resetScale();
    }

    public void setComposeHeight(int composeHeight) {
        this.composeHeight = composeHeight;
    }

    public void setComposeWidth(int composeWidth) {
        this.composeWidth = composeWidth;
    }

    /** reset transformation */
    private void resetScale() {
        mXScale = START_SCALE;
        mYScale = START_SCALE;
        mTextScale = START_SCALE;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public Parent getParentView() {
        return parent;
    }

    public void setParentView(Parent parent) {
        this.parent = parent;
    }

    public int getParentOffsetX() {
        return parentOffsetX;
    }

    public void setParentOffsetX(int parentOffsetX) {
        this.parentOffsetX = parentOffsetX;
    }

    public int getParentOffsetY() {
        return parentOffsetY;
    }

    public void setParentOffsetY(int parentOffsetY) {
        this.parentOffsetY = parentOffsetY;
    }

    public int getLeftPosition() {
        return left;
    }

    public void setLeftPosition(int left) {
        this.left = left;
    }

    public int getTopPosition() {
        return top;
    }

    public void setTopPosition(int top) {
        this.top = top;
    }


    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isMoved() {
        return moved;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    /** center object in a container */
    public void center(int containerWidth, int containerHeight) {
        // Uses integer division. For example, a 1080 px container and a width of 301 give 540 -
        // 150 = 390.
        left = containerWidth / 2 - width / 2;
        top = containerHeight / 2 - height / 2;
    }

    /**
     * Retrieve current rectangular region of this view
     */
    public RectF calculateRegion() {
        updateMatrix(MatrixSettings.ALL_SETTINGS);
        if (parent != null) {
            parent.setMatrix(mMatrix, MatrixSettings.NO_IMAGE_SCALE);
        }
        setupPoints();
        mMatrix.mapPoints(points);
        Path path = getPath();
        path.computeBounds(hitRect, true);
        return hitRect;
    }

    /**
     * Retrieve rectangular border of this view
     */
    public RectF getBorderRect() {
        // Same corner mapping as calculateRegion, but built with the NO_TRANSLATE settings and
        // without consulting the parent.
        updateMatrix(MatrixSettings.NO_TRANSLATE);
        setupPoints();
        mMatrix.mapPoints(points);
        Path path = getPath();
        path.computeBounds(hitRect, true);
        return hitRect;
    }

    private Path getPath() {
        Path selectPath = new Path();
        selectPath.moveTo(points[0], points[1]);
        selectPath.lineTo(points[2], points[3]);
        selectPath.lineTo(points[4], points[5]);
        selectPath.lineTo(points[6], points[7]);
        // Returns to the first corner to close the quadrilateral before bounds are computed.
        selectPath.lineTo(points[0], points[1]);
        return selectPath;
    }

    private void setupPoints() {
        points[0] = 0;
        points[1] = 0;
        points[2] = width;
        points[3] = 0;
        points[4] = width;
        points[5] = height;
        points[6] = 0;
        points[7] = height;
    }

    /**
     * Does point exist within current region?
     */
    public boolean containsPoint(int touchX, int touchY) {
        // Tests against the unrotated rectangle at left/top, so rotation is ignored for hit
        // testing.
        hitRect.set(left, top, left + width, top + height);
        return hitRect.contains(touchX, touchY);
    }

    /**
     * Does new position intersect the parent?
     */
    public boolean isValidPosition(int lastX, int lastY, int dx, int dy) {
        // Shifts left/top by the delta just long enough to fill hitRect, then restores them. The
        // result is true if the moved rectangle overlaps the parent rectangle at all.
        int tempLeft = left;
        int tempTop = top;
        left = left + dx;
        top = top + dy;
        hitRect.set(left, top, left + width, top + height);
        RectF parentRect = new RectF();
        DragImage parent = (DragImage)getParentView();
        parent.getRect(parentRect);
        left = tempLeft;
        top = tempTop;
        return RectF.intersects(parentRect, hitRect);
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public boolean isRotated() {
        return rotated;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public boolean isScalable() {
        return scalable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    public boolean isScaled() {
        return scaled;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.invalidate();
    }

    public Layer getLayer() {
        return layer;
    }

    public void addPosition(int dx, int dy) {
        left += dx;
        top += dy;
        // Unlike setPosition, this marks the view as moved.
        moved = true;
        this.invalidate();
    }

    public void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
        this.invalidate();
    }

    protected void updateMatrix(EnumSet<MatrixSettings.MatrixType> types) {
        mMatrix.reset();
        if (types.contains(MatrixSettings.MatrixType.TRANSLATE)) {
            // Translation comes first, so the rotation pivot below is expressed in
            // already-translated coordinates.
            mMatrix.postTranslate(left, top);
        }
        if (mRotationDegrees != 0 && types.contains(MatrixSettings.MatrixType.ROTATE)) {
            // The pivot is the center offset by left/top, using integer halves. For example, width
            // 201 gives a pivot of left + 100.
            float px = left + (width / 2);
            float py = top + (height / 2);
            mMatrix.postRotate(mRotationDegrees, px, py);
        }
    }

    /**
     * Note: this method will only return the current rotation amount
     */
    @Override
    public float getRotation() {
        // Overrides View rotation to report this class's own angle field.
        return mRotationDegrees;
    }

    /** force recalculation of size. follow up with a layout request */
    public void reMeasure() {
        // Negative positions are clamped to 0. Zeroing width sends the next onMeasure through the
        // full path, which also resets scale and rotation.
        left = Math.max(0, left);
        top = Math.max(0, top);
        height = 0;
        width = 0;
        requestLayout();
        invalidate();
    }

    /** force recalculation of height only. follow up with a layout request */
    public void forceMeasure() {
        // Only height is cleared, so the next onMeasure keeps the width and re-wraps the text to
        // it.
        height = 0;
        requestLayout();
        invalidate();
    }

    /** calculate height based on change to width */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (width == 0) {
            // use width as is and constrain height
            int requestedWidth = MeasureSpec.getSize(widthMeasureSpec);
            int requestedHeight = MeasureSpec.getSize(heightMeasureSpec);
            // First pass with no limits to find the text's natural single-line size.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(requestedHeight, MeasureSpec.UNSPECIFIED));
            singleLineHeight = getMeasuredHeight();
            initialWidth = (initialWidth == 0)?getMeasuredWidth():initialWidth;  // Retain original intrinsic size
            width = initialWidth;

            int _width = width;
            // The second pass wraps within the base width and caps the height at the screen
            // height.
            int _height = Math.min(requestedHeight, displayMetrics.heightPixels);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(_width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(_height, MeasureSpec.AT_MOST));
            height = getMeasuredHeight();
            initialTextSize = (initialTextSize == 0)?getTextSize():initialTextSize;

            if (parent != null) {
                parent.getRect(windowRect);
            }
            // Fallbacks when measuring produced zero: text size 30 px and line height 80 px.
            initialTextSize = (initialTextSize == 0)?30:initialTextSize;
            singleLineHeight = (singleLineHeight == 0)?80:singleLineHeight;

            // reset
            resetScale();
            // A full re-measure discards any scaling and rotation applied earlier.
            resetRotation();
        } else if (height == 0) {
            // adjust height to the current width
            int requestedHeight = MeasureSpec.getSize(heightMeasureSpec);
            // The first pass lets the height grow freely at the fixed width. The second pass caps
            // it at the requested height and the screen height.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(requestedHeight, MeasureSpec.UNSPECIFIED));

            // 2nd pass
            int newHeight = Math.min(requestedHeight, displayMetrics.heightPixels);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST));
            height = getMeasuredHeight();
            // Clamps to the range [minHeight, screen height]. For example, a measured height of 50
            // becomes 80.
            height = Math.max(minHeight, Math.min(height, displayMetrics.heightPixels));
        } else {
            // Both sizes are known, so the view is measured at exactly the stored size.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the matrix from affecting anything drawn after this view.
        canvas.save();
        updateMatrix(MatrixSettings.ALL_SETTINGS);
        canvas.concat(mMatrix);

        // use background, not foreground
        Drawable background = getBackground();
        if (background != null) {
            // The background is drawn inside the matrix at the stored size, so it moves and
            // rotates with the text.
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        super.onDraw(canvas);

        // draw selection box
        if (isSelected() && showBorder) {
            // Drawn in untransformed coordinates, so the matrix rotates the border along with the
            // content.
            canvas.drawRect(new RectF(0, 0, width, height), mOutlinePaint);
        }
        canvas.restore();
    }

    public float getAngle() {
        return mRotationDegrees;
    }

    public void resetRotation() {
        mRotationDegrees = 0;
    }

    public void setAngle(float angle) {
        if (rotatable) {
            // The amount is subtracted, and % keeps the sign of the result. For example, 350 -
            // (-20) = 370 becomes 10, and 0 - 400 = -400 becomes -40. Calls are ignored when
            // rotatable is false.
            mRotationDegrees -= angle;
            mRotationDegrees = mRotationDegrees % 360;
            rotated = true;
        }
    }

    public void setScale(float scale) {
        // The factor is relative to the current scales. For example, 0.6 × 0.5 = 0.3 is clamped up
        // to 0.5.
        float newXScale = scale * mXScale;
        float newYScale = scale * mYScale;
        float newTextScale = scale * mTextScale;

        newXScale = Math.max(MIN_SCALE_FACTOR, Math.min(newXScale, MAX_SCALE_FACTOR));
        newYScale = Math.max(MIN_SCALE_FACTOR, Math.min(newYScale, MAX_SCALE_FACTOR));
        newTextScale = Math.max(MIN_SCALE_FACTOR, Math.min(newTextScale, MAX_SCALE_FACTOR));

        calcScale(newXScale, newYScale, newTextScale, true);
    }

    /**
     * Stores the scales, then sets the pixel text size to round(initialTextSize × textScale), e.g.
     * 30 × 1.5 = 45. It then re-measures the text to get the new height.
     */
    protected void calcScale(float xScale, float yScale, float textScale, boolean useWidth) {
        int newWidth = Math.max(minWidth, Math.round(initialWidth * xScale));
        int newHeight = Math.max(minHeight, Math.round(singleLineHeight * yScale));

        scaled = true;
        int lineCount = getLineCount();

        // NOTE: we are not using xScale * width
        mXScale = xScale;
        mYScale = yScale;
        mTextScale = textScale;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(initialTextSize * mTextScale));

        // remeasure to scale views and retain line counts
        if (useWidth) {
            // With useWidth, the stored width is kept and the larger text wraps within it, growing
            // taller up to the screen height.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(composeWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(composeHeight, MeasureSpec.AT_MOST));
            width = getMeasuredWidth();
        }
        height = getMeasuredHeight();
        setMeasuredDimension(width, height);

        // adjust object to fit the canvas
        if (parent != null) {
            parent.getRect(windowRect);
        }
        // If the resized box no longer overlaps the parent rectangle, the view snaps back to 0,0.
        // This only happens when a parent is set.
        if (parent != null && !windowRect.intersects(left, top, left + width, top + height)) {
            top = 0;
            left = 0;
        }

        // Requests a layout so the new measured size reaches the layout pass.
        requestLayout();
        invalidate();
    }
}
