/*
 * A draggable, scalable and rotatable image view that stores its own position (left, top), size
 * (width, height), scale and rotation as fields. updateMatrix turns those fields into mMatrix,
 * which is used for drawing and for hit-testing. Moving, centering and scaling edit the fields and
 * then hand an ApplyFunction to applyFunctionToLayers, whose DragImage and DragText callbacks
 * repeat the call or pass on the new parent offset. pushSettings and popSettings keep a stack of
 * snapshots and recurse the same way, so restoring works only when pushes and pops are paired.
 * calculateRegion maps the image corners through this view's matrix and the parent's to get the
 * box that containsPoint and isValidPosition test against.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.EnumSet;
import java.util.LinkedList;

class DragImage extends LayerView {
    /**
     * Inset in pixels applied to each side of the parent region in isValidPosition, so a dragged
     * image must still overlap the parent's inner area.
     */
    public static final int PARENT_MARGIN = 40;
    /**
     * Lower and upper clamp for mScaleFactor, the image size relative to its intrinsic size, in
     * setScale.
     */
    public static final float MIN_SCALE_FACTOR = 0.1f;
    public static final float MAX_SCALE_FACTOR = 6.0f;
    /**
     * setScale refuses any step that would take mScale to this value or beyond.
     */
    public static final float MAX_VIEW_SCALE_FACTOR = 10.0f;
    public static final float START_SCALE = 1.0f;
    public static final float START_ROTATION = 0.0f;
    protected static boolean debugging = false;
    protected MoveImageListener moveImageListener;
    protected ScaleImageListener scaleImageListener;
    protected RotateImageListener rotateImageListener;
    protected boolean moved = false;
    protected boolean scaled = false;
    protected boolean rotated = false;
    protected boolean movable = true;
    protected boolean scalable = true;
    protected boolean rotatable = true;
    protected boolean selected = true;
    protected boolean showBorder = true;
    protected int minWidth = 100;
    protected int minHeight = 100;
    protected int left, top;
    protected int width, height;
    /**
     * Base size that getInitialXScale and getInitialYScale divide by the intrinsic size; it is set
     * by setDragWidth and setDragHeight, or taken from the drawable when no size was given.
     */
    protected int initialWidth, initialHeight;
    protected int imageIntrinsicWidth, imageIntrinsicHeight;
    protected int parentOffsetX, parentOffsetY;
    protected String name;
    protected Layer layer;
    protected Matrix mMatrix = new Matrix();
    protected Paint mOutlinePaint;
    protected Paint mRedPaint;
    protected Drawable mDrawable = null;
    protected float initialXScale;
    protected float initialYScale;
    /**
     * Absolute size relative to the intrinsic image size; setScale multiplies it, clamps it and
     * derives width and height from it.
     */
    protected float mScaleFactor = 1.0f;
    /**
     * Relative zoom on top of the initial scale; updateMatrix multiplies it by initialXScale and
     * initialYScale when IMAGE_SCALE is requested.
     */
    protected float mScale = 1.0f;
    /**
     * Extra scale factors applied only when the CHILD_SCALE setting is present, as in the child
     * drawing pass of onDraw.
     */
    protected float mChildXScale = 1.0f;
    protected float mChildYScale = 1.0f;
    protected Parent parent;
    protected float mRotationDegrees = 0f;
    /**
     * Shared result object: calculateRegion and getBorderRect overwrite it and return it, so a
     * caller's copy changes on the next call.
     */
    protected RectF hitRect = new RectF();
    /**
     * Four corners as x,y pairs in the order (0,0), (w,0), (w,h), (0,h), filled by setupPoints and
     * mapped in place.
     */
    protected float points[] = new float[8];
    protected ParentOffsetFunction parentOffsetFunction = new ParentOffsetFunction(this);
    /**
     * Used as a stack: pushSettings appends and popSettings removes the last entry.
     */
    protected LinkedList<DragSettings> settingsQueue = new LinkedList<>();

    public DragImage(Context context) {
        super(context);
        init();
    }

    public DragImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        super.init();
        // Yellow dashed stroke, one unit wide after UIHelper.toPx conversion, used to draw the
        // selection border in onDraw.
        mOutlinePaint = new Paint();
        mRedPaint = new Paint();
        mOutlinePaint.setStrokeWidth(UIHelper.toPx(getContext(), 1.0f));
        mOutlinePaint.setColor(Color.parseColor("#f7d80a"));
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        DashPathEffect patternEffect = new DashPathEffect(new float[]{10, 5}, 0);
        mOutlinePaint.setPathEffect(patternEffect);

        mRedPaint.setStrokeWidth(UIHelper.toPx(getContext(), 2.0f));
        mRedPaint.setColor(Color.RED);
        mRedPaint.setStyle(Paint.Style.STROKE);
        // Starts selected, so the border is drawn until setSelected(false) is called.
        setSelected(true);
    }

    /**
     * Snapshots rotation, both scale values, size, position and parent offset. Child scales and
     * initial scales are not saved, so popSettings leaves them as they are.
     */
    public void pushSettings() {
        DragSettings settings = new DragSettings();
        settings.angle = mRotationDegrees;
        settings.scaleFactor = mScaleFactor;
        settings.xScale = mScale;
        settings.imageHeight = height;
        settings.imageWidth = width;
        settings.left = left;
        settings.top = top;
        settings.parentOffsetX = parentOffsetX;
        settings.parentOffsetY = parentOffsetY;

        settingsQueue.add(settings);
        // Each DragImage or DragText handed to the callbacks pushes its own snapshot, so its stack
        // grows together with this one.
        applyFunctionToLayers(new ApplyFunction() {
            @Override
            public void apply(DragImage dragImage) {
                dragImage.pushSettings();
            }

            @Override
            public void apply(DragText dragText) {
                dragText.pushSettings();
            }
        });

    }

    public void popSettings() {
        if (settingsQueue.size() > 0) {
            // Takes the newest snapshot; an empty stack makes the call a no-op for this view and
            // its children.
            DragSettings settings = settingsQueue.removeLast();
            mRotationDegrees = settings.angle;
            mScaleFactor = settings.scaleFactor;
            mScale = settings.xScale;
            height = settings.imageHeight;
            width = settings.imageWidth;
            left = settings.left;
            top = settings.top;
            this.parentOffsetX = settings.parentOffsetX;
            this.parentOffsetY = settings.parentOffsetY;

            // The restored fields take effect only on the next draw, so a redraw is requested
            // here.
            invalidate();

            applyFunctionToLayers(new ApplyFunction() {
                @Override
                public void apply(DragImage dragImage) {
                    dragImage.popSettings();
                }

                @Override
                public void apply(DragText dragText) {
                    dragText.popSettings();
                }
            });
        }

    }

    /**
     * Drops all but the first pushed settings, then restores and removes that one
     */
    public void clearSettings() {
        // Example: with three snapshots the loop runs for i = 2 and 1, which is two pops, and the
        // final pop makes three. The stack ends empty with the oldest snapshot applied.
        if (settingsQueue.size() > 0) {
            for (int i = settingsQueue.size() - 1; i > 0; i -= 1) {
                popSettings();
            }

            popSettings();

        }
    }

    public void setMoveImageListener(MoveImageListener moveImageListener) {
        this.moveImageListener = moveImageListener;
    }

    public void setScaleImageListener(ScaleImageListener scaleImageListener) {
        this.scaleImageListener = scaleImageListener;
    }

    public void setRotateImageListener(RotateImageListener rotateImageListener) {
        this.rotateImageListener = rotateImageListener;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public String getName() {
        return name;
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

    /**
     * Sets both the current and the base height, then resetScale drops any earlier zoom. The same
     * applies to setDragWidth.
     */
    public void setDragHeight(int height) {
        this.height = height;
        initialHeight = height;
        resetScale();
    }

    public void setDragWidth(int width) {
        this.width = width;
        initialWidth = width;
        resetScale();
    }

    public float getInitialXScale() {
        // Example: initialWidth 200 over intrinsic width 100 gives 2.0. With no drawable the
        // intrinsic width is 0, and the result falls back to 1.0 instead of dividing by zero.
        return imageIntrinsicWidth == 0 ? 1.0f : ((float) initialWidth) / imageIntrinsicWidth;
    }

    public float getInitialYScale() {
        return imageIntrinsicHeight == 0 ? 1.0f : ((float) initialHeight) / imageIntrinsicHeight;
    }

    /**
     * Restarts zoom at 1 and sets the absolute scale factor from the X axis only, even when the X
     * and Y initial scales differ.
     */
    protected void resetScale() {
        initialXScale = getInitialXScale();
        initialYScale = getInitialYScale();
        mScaleFactor = initialXScale;
        mScale = 1.0f;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public Parent getParentView() {
        return parent;
    }

    public void setParentView(Parent view) {
        this.parent = view;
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

    public int getImageWidth() {
        return imageIntrinsicWidth;
    }

    public int getImageHeight() {
        return imageIntrinsicHeight;
    }

    public void getImageRect(RectF rect) {
        rect.set(0, 0, width, height);
    }

    public void getRect(RectF rect) {
        rect.set(left, top, left + width, top + height);
    }

    /**
     * Writes this view's current bounds into the given rect; the view itself is not changed.
     */
    public void setRect(Rect rect) {
        rect.set(left, top, left + width, top + height);
    }

    /**
     * Uses integer halves and clamps at 0 so an image wider than the parent starts at the left
     * edge. Example: parent width 1000 and width 300 give left = 500 - 150 = 350.
     */
    public void center(final int parentWidth, final int parentHeight) {
        this.left = Math.max(0, parentWidth / 2 - width / 2);
        this.top = Math.max(0, parentHeight / 2 - height / 2);

        // Children are centered against the same parent size, not against this view.
        applyFunctionToLayers(new ApplyFunction() {
            @Override
            public void apply(DragImage dragImage) {
                dragImage.center(parentWidth, parentHeight);
            }

            @Override
            public void apply(DragText dragText) {
                dragText.center(parentWidth, parentHeight);
            }
        });
    }

    /**
     * The image scale in the matrix is mScale times initial size over intrinsic size, so the
     * intrinsic corners land on the displayed size. Example: intrinsic 100, initialWidth 200 and
     * mScale 1.5 give an x scale of 3, so corner x 100 maps to 300 before translation by left.
     */
    public RectF calculateRegion() {
        Matrix matrix = mMatrix;
        updateMatrix(MatrixSettings.ALL_SETTINGS);
        if (parent != null) {
            // Post-concatenates the parent's transform (without its image scale) onto mMatrix, so
            // the corners end in the parent's frame as well.
            parent.setMatrix(mMatrix, MatrixSettings.NO_IMAGE_SCALE);
        }

        setupPoints();

        matrix.mapPoints(points);
        // The bounds of the mapped quad are axis-aligned, so for a rotated image the hit box is
        // larger than the image itself.
        getPath().computeBounds(hitRect, true);
        return hitRect;
    }

    /**
     * Same corner mapping as calculateRegion but without the parent transform; onDraw uses it to
     * place the border in this view's own canvas.
     */
    public RectF getBorderRect() {
        Matrix matrix = mMatrix;
        updateMatrix(MatrixSettings.ALL_SETTINGS);

        setupPoints();
        matrix.mapPoints(points);
        getPath().computeBounds(hitRect, true);
        return hitRect;
    }

    /**
     * Closed outline through the four mapped corners, used only to compute their bounding box.
     */
    protected Path getPath() {
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.lineTo(points[0], points[1]);
        return path;
    }

    protected void setupPoints() {
        points[0] = 0;
        points[1] = 0;

        // Uses the intrinsic size when a drawable is known, because the matrix already scales it
        // to the displayed size; otherwise it falls back to width and height.
        if (imageIntrinsicWidth != 0) {
            points[2] = (float) imageIntrinsicWidth;
        } else {
            points[2] = width;
        }
        points[3] = 0;

        if (imageIntrinsicWidth != 0) {
            points[4] = (float) imageIntrinsicWidth;
        } else {
            points[4] = width;
        }

        if (imageIntrinsicHeight != 0) {
            points[5] = (float) imageIntrinsicHeight;
        } else {
            points[5] = height;
        }

        points[6] = 0;

        if (imageIntrinsicHeight != 0) {
            points[7] = (float) imageIntrinsicHeight;
        } else {
            points[7] = height;
        }

    }

    /**
     * Recomputes the region on each call, so the test always reflects the current matrix and
     * parent.
     */
    public boolean containsPoint(int x, int y) {
        calculateRegion();
        return hitRect.contains(x, y);
    }

    /**
     * Tests a trial move by shifting left and top, computing the region and then restoring them.
     * The parent must be set, since it is dereferenced here. The x and y arguments are not read.
     */
    public boolean isValidPosition(int x, int y, int offsetX, int offsetY) {
        int oldLeft = left;
        int oldTop = top;

        left += offsetX;
        top += offsetY;

        RectF rect = calculateRegion();
        // The parent's rectangle is shrunk by PARENT_MARGIN on each side before the overlap test.
        RectF parentRect = parent.calculateRegion();
        parentRect.left += PARENT_MARGIN;
        parentRect.top += PARENT_MARGIN;
        parentRect.right -= PARENT_MARGIN;
        parentRect.bottom -= PARENT_MARGIN;

        // Position is restored before the result is returned, but hitRect still holds the trial
        // region until the next calculation.
        left = oldLeft;
        top = oldTop;

        // Prevent the dragImage from moving completely out of frame.
        return RectF.intersects(parentRect, rect);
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public Layer getLayer() {
        return layer;
    }

    /**
     * Relative move. The child parent-offset update runs after left and top change, so children
     * receive the new position. The listener is called with the delta, not the new position.
     */
    public void addPosition(int xPosition, int yPosition) {
        left += xPosition;
        top += yPosition;
        applyFunctionToLayers(parentOffsetFunction);


        moved = true;
        if (moveImageListener != null) {
            moveImageListener.onMove(xPosition, yPosition);
        }
        invalidate();
    }

    /**
     * Absolute move. Unlike addPosition, it does not update child offsets, set moved, or call the
     * listener.
     */
    public void setPosition(int xPosition, int yPosition) {
        left = xPosition;
        top = yPosition;
        invalidate();
    }

    /**
     * Steps run in a fixed order: scale about the origin, then translate to (left, top), then
     * rotate about the translated center. Reordering them would change where the image lands. By
     * default both axes use mScale; IMAGE_SCALE replaces it with the current X and Y scales, and
     * CHILD_SCALE multiplies in the child factors.
     */
    protected void updateMatrix(EnumSet<MatrixSettings.MatrixType> settings) {
        mMatrix.reset();
        if (settings.contains(MatrixSettings.MatrixType.SCALE)) {
            float xScale = mScale;
            float yScale = mScale;
            if (settings.contains(MatrixSettings.MatrixType.IMAGE_SCALE)) {
                xScale = getCurrentXScale();
                yScale = getCurrentYScale();
            }

            if (settings.contains(MatrixSettings.MatrixType.CHILD_SCALE)) {
                xScale *= mChildXScale;
                yScale *= mChildYScale;
            }

            mMatrix.postScale(xScale, yScale);

        }


        if (settings.contains(MatrixSettings.MatrixType.TRANSLATE)) {
            mMatrix.postTranslate(left, top);
        }
        if (mRotationDegrees != 0.0f && settings.contains(MatrixSettings.MatrixType.ROTATE)) {
            // Integer halves are used for the pivot. Example: left 10 and width 201 give centerX =
            // 10 + 100 = 110.
            float centerX = left + (width / 2);
            float centerY = top + (height / 2);
            mMatrix.postRotate(mRotationDegrees, centerX, centerY);
        }
    }

    /**
     * postConcat applies the caller's existing transform first and this view's transform after it;
     * calculateRegion relies on this ordering for child-to-parent mapping.
     */
    public void setMatrix(Matrix matrix, EnumSet<MatrixSettings.MatrixType> settings) {
        updateMatrix(settings);
        matrix.postConcat(mMatrix);
    }

    public void offsetRect(RectF rect) {
        rect.offset(left, top);
    }

    /**
     * TODO- allow handling for X and Y differently?
     */
    public float getCurrentXScale() {
        // Zoom times the base scale. Example: mScale 2 and initialXScale 0.5 give 1.0, meaning the
        // drawable is drawn at its intrinsic width.
        return mScale * initialXScale;
    }

    public float getCurrentYScale() {
        return mScale * initialYScale;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Force a scale change
     */
    public void forceScale(float scale) {
        // Sets only the zoom. mScaleFactor, width, height and child offsets keep their old values.
        mScale = scale;
    }

    /**
     * Requires setParentView to have been called; getParentRotation has the same requirement.
     */
    public float getParentScale() {
        return parent.getScale();
    }

    public float getRotation() {
        return mRotationDegrees;
    }

    public float getParentRotation() {
        return parent.getRotation();
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setImageBitmap(Bitmap image) {
        setImageDrawable(new BitmapDrawable(getResources(), image));
    }

    /**
     * Width and height are taken from the drawable only while they are still 0, so a size set
     * earlier through setDragWidth or setDragHeight is kept. A null drawable clears only the field
     * and leaves the intrinsic sizes as they were.
     */
    public void setImageDrawable(Drawable drawable) {
        mDrawable = drawable;
        if (mDrawable != null) {
            imageIntrinsicHeight = mDrawable.getIntrinsicHeight();
            imageIntrinsicWidth = mDrawable.getIntrinsicWidth();
            if (width == 0) {
                width = imageIntrinsicWidth;
                initialWidth = width;
            }

            if (height == 0) {
                height = imageIntrinsicHeight;
                initialHeight = height;
            }
            // Bounds are the intrinsic size; the matrix scales them to the displayed size.
            mDrawable.setBounds(0, 0, imageIntrinsicWidth, imageIntrinsicHeight);
            resetScale();

        }
    }

    public void freeBitmap() {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            // The callback is detached before recycling. The drawable is dropped only when a live
            // bitmap was actually recycled here.
            d.setCallback(null);
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                setImageDrawable(null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored; the view always reports its own width and height.
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas cannot draw a recycled bitmap, so a recycled bitmap is dropped and this frame is
        // skipped.
        if (mDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                setImageDrawable(null);
                return;
            }
        }
        canvas.save();
        // Background and image share one transform (position, image scale and rotation) so they
        // move together.
        updateMatrix(MatrixSettings.NO_CHILD_SCALE);
        canvas.concat(mMatrix);
        //Background should be drawn scaled with the handles
        Drawable b = getBackground();
        if (b != null) {
            b.setBounds(0, 0, width, height);
            b.draw(canvas);
        }

        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }

        canvas.restore();

        // Drawn after restore with an axis-aligned box in canvas coordinates, so the dashes are
        // not scaled or rotated.
        if (isSelected() && showBorder) {
            RectF rect = getBorderRect();
            canvas.drawRect(rect, mOutlinePaint);
        }

        canvas.save();
        // Children are drawn with a separate matrix built from only the CHILD_SCALE setting.
        updateMatrix(MatrixSettings.CHILD_SCALE);
        canvas.concat(mMatrix);
        dispatchDraw(canvas);
        canvas.restore();
    }

    public float getAngle() {
        return mRotationDegrees;
    }

    public void resetRotation() {
        mRotationDegrees = 0;
    }

    /**
     * Rotates backwards by the given angle
     */
    public void setAngle(float angle) {
        if (rotatable) {
            // Java's % keeps the sign, so the angle stays within (-360, 360). Example: -30 minus
            // 350 is -380, which becomes -20.
            mRotationDegrees -= angle;
            mRotationDegrees = mRotationDegrees % 360;
            rotated = true;
        }
    }

    public void setRotation(float angle) {
        if (rotatable) {
            // Example: 370 becomes 10 and -370 becomes -10. Nothing changes when rotation is
            // disabled.
            mRotationDegrees = angle % 360;
            rotated = true;
        }
    }

    public void setChildXScale(float childXScale) {
        mChildXScale = childXScale;
    }

    public void setChildYScale(float childYScale) {
        mChildYScale = childYScale;
    }

    public void setScale(float factor) {
        // Example: mScaleFactor 1.0, factor 1.2 and an intrinsic size of 500x400 give a new factor
        // of 1.2 and a new size of 600x480, each floored at minWidth or minHeight.
        float newScaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(mScaleFactor * factor, MAX_SCALE_FACTOR));
        int newWidth = Math.max(minWidth, (int) (imageIntrinsicWidth * newScaleFactor));
        int newHeight = Math.max(minHeight, (int) (imageIntrinsicHeight * newScaleFactor));

        // Finish if width, height or factor unchanged, or max size exceeded
        if (newWidth == width || newHeight == height || newScaleFactor == mScaleFactor || mScale * factor >= MAX_VIEW_SCALE_FACTOR) {
            return;
        }
        mScaleFactor = newScaleFactor;
        mScale *= factor;
        mScale = Math.max(MIN_SCALE_FACTOR, Math.min(mScale, MAX_VIEW_SCALE_FACTOR));
        scaled = true;
        // Odd sizes are rounded up to even so the halves in the centering step divide exactly.
        int widthMod = newWidth % 2;
        int heightMod = newHeight % 2;
        newWidth += widthMod;
        newHeight += heightMod;

        int widthDifference = newWidth - width;
        int heightDifference = newHeight - height;

        // Halving is integer division. Moving left and top back by half the growth keeps the
        // center fixed: growth from 500 to 600 moves left back by 50.
        int offsetX = Math.round(widthDifference / 2);
        int offsetY = Math.round(heightDifference / 2);
        left -= offsetX;
        top -= offsetY;
        width = newWidth;
        height = newHeight;
        setMeasuredDimension(width, height);
        invalidate();

        // Children receive the shifted left and top as their new parent offset.
        applyFunctionToLayers(parentOffsetFunction);

    }


    /**
     * Passes this view's position on to the child layers as their parent offset
     */
    class ParentOffsetFunction implements ApplyFunction {
        /**
         * The view whose current left and top are copied into each child's parent offset; it is
         * read at apply time, so the values are always current.
         */
        final DragImage dragImage;

        ParentOffsetFunction(DragImage dragImage) {
            this.dragImage = dragImage;
        }

        public void apply(DragImage image) {
            image.setParentOffsetX(dragImage.left);
            image.setParentOffsetY(dragImage.top);
        }

        public void apply(DragText text) {
            text.setParentOffsetX(dragImage.left);
            text.setParentOffsetY(dragImage.top);
        }
    }

}
