/*
 * Draws and resizes a crop rectangle whose left, top, width and height come from the DragImage
 * base. They are set in code through reScale, reSize or forcePosition, or by dragging one of the
 * four corners. setParentView registers the view as the DragLayout's touch listener. On
 * ACTION_DOWN, onTouch picks the grabbed corner. On each ACTION_MOVE it applies the pointer delta
 * under the current SCALE_TYPE, keeping a change only when isValid finds it at least the minimum
 * size and inside boundingRect. onDraw paints a thirds grid, border and corner markers or icons;
 * clipSquare cuts the crop window out of a canvas clip. setBoundingRect, setDragWidth and
 * setDragHeight must run before touches or reScale, since those paths read boundingRect and the
 * stored original size.
 */
package com.valdedex.effects_sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop rectangle with draggable corner handles, kept inside a bounding rect.
 */
class CropSquare extends DragImage implements View.OnTouchListener {
    /**
     * Shared by every instance because it is static; when true, onDraw also outlines the exact
     * rectangle in red.
     */
    protected static boolean debugging = false;
    /**
     * Optional corner images drawn over the border in onDraw; a null icon makes that corner a
     * plain circle instead.
     */
    protected Drawable bottom_left_icon;
    protected Drawable bottom_right_icon;
    protected Drawable top_left_icon;
    protected Drawable top_right_icon;

    /**
     * Corner marker radius used when no top-left icon is set; getCornerSize, onDraw and clipSquare
     * all fall back to it.
     */
    public static final int CIRCLE_RADIUS = 20;
    public static final int EDGE_CLOSENESS = 2;

    /**
     * Icon edge lengths taken from each icon's intrinsic width and used for both sides of its
     * bounds, so icons are treated as square. Only top_left_size feeds the touch target and
     * getCornerSize; the others only place their own icon and border line.
     */
    protected int bottom_left_size;
    protected int bottom_right_size;
    protected int top_left_size;
    protected int top_right_size;

    // Paint the lines of the cropper
    protected Paint mWhiteBorderPaint;
    /**
     * Thin white paint for the thirds grid and the plain corner circles, while mWhiteBorderPaint,
     * at stroke width 2, draws the outer border.
     */
    protected Paint mWhiteLinePaint;
    /**
     * Used only for the outline drawn when debugging is set.
     */
    protected Paint mRedLinePaint;

    // Left, Top, Width and Height are inherited

    protected float mLastTouchX;
    /**
     * Pointer position at the previous event, so each ACTION_MOVE applies only the change since
     * the last one; ACTION_UP and ACTION_CANCEL reset both to 0.
     */
    protected float mLastTouchY;

    /**
     * Hit areas around the four corners, rebuilt from the current rectangle at the start of every
     * onTouch call; they are squares of side 2 × size centered on each corner.
     */
    protected RectF topLeftCircle = new RectF();
    protected RectF topRightCircle = new RectF();
    protected RectF bottomRightCircle = new RectF();
    protected RectF bottomLeftCircle = new RectF();

    /**
     * Area the crop rectangle must stay inside; isValid, isValidPosition and the ORIGINAL snap all
     * dereference it, so setBoundingRect must be called first. The reference passed in is kept,
     * not copied, so later changes to that RectF move the limit too.
     */
    protected RectF boundingRect;

    /**
     * Which corner the current gesture grabbed, chosen on ACTION_DOWN and read by every
     * ACTION_MOVE until the next ACTION_DOWN.
     */
    public static enum CORNER {
        NONE, TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
    }

    /**
     * How a corner drag constrains the shape: CUSTOM resizes freely, SQUARE moves both edges by
     * the same amount, ORIGINAL keeps the width-to-height value in scale, and RATIO keeps the
     * proportion of the stored width and height.
     */
    public static enum SCALE_TYPE {
        ORIGINAL,
        SQUARE,
        CUSTOM,
        RATIO;

        /**
         * Enum constants exist once per process, so these fields are shared by every CropSquare
         * that uses the same constant; reScale and setScale overwrite them for all of them.
         */
        int height;
        float scale;
        int width;
    }

    /**
     * NONE means ACTION_DOWN landed outside all four hit areas, in which case ACTION_MOVE does
     * nothing and returns false.
     */
    protected CORNER hitPoint = CORNER.NONE;

    /**
     * Each constructor runs the base constructor and then init, so the paints and limits are set
     * whichever one creates the view.
     */
    public CropSquare(Context context) {
        super(context);
        init();
    }

    public CropSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropSquare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets up the paints and the default crop limits
     */
    @Override
    protected void init() {
        // Base setup runs first; the assignments below then override the inherited rotatable,
        // scalable and showBorder flags and the minimum size.
        super.init();

        mWhiteBorderPaint = new Paint();
        mWhiteBorderPaint.setColor(Color.WHITE);
        mWhiteBorderPaint.setStrokeWidth(2);

        mWhiteLinePaint = new Paint();
        mWhiteLinePaint.setColor(Color.WHITE);
        mWhiteLinePaint.setStrokeWidth(1);

        mRedLinePaint = new Paint();
        mRedLinePaint.setColor(Color.RED);
        mRedLinePaint.setStrokeWidth(1);

        // Turns off the inherited rotation, scaling and border flags; resizing of this view goes
        // through the corner handling in onTouch.
        rotatable = false;
        scalable = false;
        showBorder = false;

        // Smallest allowed crop in both directions; isValid rejects any change that would go below
        // 150 × 150, and onTouch halves the touch targets once the rectangle is at or below it.
        minWidth = 150;
        minHeight = 150;
    }

    /**
     * Adds an image to the bottom left corner
     *
     * @param bottom_left_icon
     */
    public void setBottomLeftIcon(Drawable bottom_left_icon) {
        // Stores the icon and its intrinsic width as the corner size; a null icon throws here, and
        // a drawable without an intrinsic size reports -1, which is stored as is.
        this.bottom_left_icon = bottom_left_icon;

        this.bottom_left_size = this.bottom_left_icon.getIntrinsicWidth();
    }

    /**
     * Adds an image to the bottom right corner
     *
     * @param bottom_right_icon
     */
    public void setBottomRightIcon(Drawable bottom_right_icon) {
        this.bottom_right_icon = bottom_right_icon;

        this.bottom_right_size = this.bottom_right_icon.getIntrinsicWidth();
    }

    /**
     * Adds an image to the top left corner
     *
     * @param top_left_icon
     */
    public void setTopLeftIcon(Drawable top_left_icon) {
        // The top-left size also becomes getCornerSize and sets the touch target to twice this
        // value, so this icon governs hit areas, snapping and clipping for all four corners.
        this.top_left_icon = top_left_icon;

        this.top_left_size = this.top_left_icon.getIntrinsicWidth();
    }

    /**
     * Adds an image to the top right corner
     *
     * @param top_right_icon
     */
    public void setTopRightIcon(Drawable top_right_icon) {
        this.top_right_icon = top_right_icon;

        this.top_right_size = this.top_right_icon.getIntrinsicWidth();
    }

    /**
     * Starts as CUSTOM, so corners resize freely until a scale type is set.
     */
    protected CropSquare.SCALE_TYPE scale_type = CropSquare.SCALE_TYPE.CUSTOM;
    /**
     * Size recorded by setDragWidth and setDragHeight, the base that reScale shrinks or stretches;
     * both stay 0 until those setters run.
     */
    private int originalWidth, originalHeight;

    /**
     * Fits the crop to a width:height proportion using the recorded original size: the longer side
     * of the proportion keeps the original length and the other is derived from it, each capped by
     * maxWidth or maxHeight, then the rectangle is centered in the parent. Example: original 1000
     * × 800, proportion 16:9, large caps give width 1000 and height 1000 × 9 / 16 = 562. Each cap
     * is applied to its own side alone.
     */
    public void reScale(SCALE_TYPE scale_type, int parentWidth, int parentHeight, int maxWidth, int maxHeight, int width, int height) {
        this.scale_type = scale_type;

        // Width, height and scale are written into the enum constant, where the RATIO and ORIGINAL
        // drag cases later read them.
        this.scale_type.width = width;
        this.scale_type.height = height;
        // A height of 0 makes this Infinity, and with width also 0 the integer division in the
        // else branch throws ArithmeticException, so callers pass positive values.
        this.scale_type.scale = (float) width / (float) height;

        if (width > height) {
            this.width = Math.min(maxWidth, originalWidth);
            this.height = Math.min(maxHeight, ((originalWidth * height) / width));
        } else {
            this.width = Math.min(maxWidth, (((originalHeight) * width) / height));
            this.height = Math.min(maxHeight, originalHeight);
        }

        // Half the corner size, 10 with no top-left icon, is the furthest the rectangle may sit
        // past the parent's top or left edge when it is larger than the parent.
        int padding = getCornerSize() / 2;

        // Centers horizontally; e.g. parent 1080 wide and crop 1000 gives left 40, while a crop of
        // 1200 would give -60 and is raised to -padding.
        this.left = Math.max(-padding, (parentWidth - this.width) / 2);
        this.top = Math.max(-padding, (parentHeight - this.height) / 2);

        // Force a redraw
        invalidate();
        ((DragLayout) parent).invalidate();
    }

    /**
     * Scales the recorded original size uniformly by scale, caps each side separately, and centers
     * the result as the proportion overload does. Example: scale 0.5 on 1000 × 800 gives 500 × 400
     * when the caps allow it.
     */
    public void reScale(SCALE_TYPE scale_type, int parentWidth, int parentHeight, int maxWidth, int maxHeight, float scale) {
        this.scale_type = scale_type;

        // Stored in the shared enum constant, which the ORIGINAL drag case uses as its
        // width-to-height value.
        this.scale_type.scale = scale;

        // The products are truncated toward zero by the int cast.
        int newWidth = (int) (originalWidth * scale);
        int newHeight = (int) (originalHeight * scale);

        this.width = Math.min(maxWidth, newWidth);
        this.height = Math.min(maxHeight, newHeight);

        int padding = getCornerSize() / 2;

        this.left = Math.max(-padding, (parentWidth - this.width) / 2);
        this.top = Math.max(-padding, (parentHeight - this.height) / 2);

        // Both this view and the DragLayout parent are redrawn; the cast throws if the parent is
        // any other type.
        invalidate();
        ((DragLayout) parent).invalidate();
    }

    /**
     * Sets an exact size with no proportion or cap and centers it in the parent; no minimum-size
     * or bounding check is made, so later drags are tested starting from whatever this sets.
     */
    public void reSize(SCALE_TYPE scale_type, int parentWidth, int parentHeight, int width, int height) {
        this.scale_type = scale_type;

        this.width = width;
        this.height = height;

        int padding = getCornerSize() / 2;

        this.left = Math.max(-padding, (parentWidth - this.width) / 2);
        this.top = Math.max(-padding, (parentHeight - this.height) / 2);

        invalidate();
        ((DragLayout) parent).invalidate();
    }

    /**
     * Places the rectangle exactly as given and redraws, with no centering, padding, minimum-size
     * or bounding check; the scale type is left unchanged.
     */
    public void forcePosition(int left, int top, int width, int height) {
        this.width = width;
        this.height = height;

        this.left = left;
        this.top = top;

        // Force a redraw
        invalidate();
        ((DragLayout) parent).invalidate();
    }

    public SCALE_TYPE getScaleType() {
        return scale_type;
    }

    /**
     * Only swaps the active constant; its stored width, height and scale are whatever was last
     * written to that constant.
     */
    public void setScaleType(SCALE_TYPE scale_type) {
        this.scale_type = scale_type;
    }

    /**
     * Writes into the current scale type's shared scale rather than passing the value to the base
     * class, so ORIGINAL drags pick it up as their width-to-height value.
     */
    @Override
    public void setScale(float scale) {
        this.scale_type.scale = scale;
    }

    public void setBoundingRect(RectF rect) {
        boundingRect = rect;
    }

    /**
     * Besides the base behavior, remembers the value as the original width that both reScale
     * overloads start from; setDragHeight does the same for the height.
     */
    @Override
    public void setDragWidth(int dragWidth) {
        super.setDragWidth(dragWidth);

        this.originalWidth = dragWidth;
    }

    @Override
    public void setDragHeight(int dragHeight) {
        super.setDragHeight(dragHeight);

        originalHeight = dragHeight;
    }

    /**
     * Registers this view as the touch listener of a DragLayout parent so corner drags reach
     * onTouch; any other parent type gets no listener, and the redraw calls elsewhere would fail
     * on their DragLayout cast.
     */
    @Override
    public void setParentView(Parent parent) {
        super.setParentView(parent);

        if (parent instanceof DragLayout) {
            ((DragLayout) parent).setTouchListener(this);
        }
    }

    /**
     * Resizes the rectangle by corner drags. ACTION_DOWN records the pointer and picks the grabbed
     * corner, ACTION_MOVE applies the rounded delta since the previous event through the current
     * scale type's rules, and ACTION_UP or ACTION_CANCEL clear the last position. Only events that
     * grabbed or moved a corner return true; everything else returns false so it is not consumed.
     */
    @SuppressLint("InlinedApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();

        // Right and bottom edges are derived fresh on each call from left plus width and top plus
        // height.
        int right = this.left + this.width;
        int bottom = this.top + this.height;

        // Half-side of each corner hit area: 40 by default or twice the top-left icon size, e.g. a
        // 24 px icon gives 48, so each hit square is 96 px across.
        int size = 40; //default touch target size
        if (top_left_size != 0) { //if an icon is set then double its size
            size = (int) (2 * top_left_size);
        }

        // At or below the minimum width or height the hit areas are halved, e.g. 48 becomes 24.
        if (this.width <= minWidth || this.height <= minHeight) {
            size /= 2;
        }

        topLeftCircle.set(this.left - size, this.top - size, this.left + size, this.top + size);
        topRightCircle.set(right - size, top - size, right + size, top + size);
        bottomRightCircle.set(right - size, bottom - size, right + size, bottom + size);
        bottomLeftCircle.set(left - size, bottom - size, left + size, bottom + size);

        // Only the action bits are compared, so pointer index bits packed into the action value do
        // not affect the match; unlisted actions such as secondary pointer events fall to default
        // and return false.
        switch (action & MotionEvent.ACTION_MASK) {
            default:
                return false;

            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();

                // Cleared first so a press outside every corner leaves no corner from an earlier
                // gesture active.
                hitPoint = CORNER.NONE;

                mLastTouchX = x;
                mLastTouchY = y;

                // Checked in this order, so where hit areas overlap the top-left corner wins, then
                // top-right, bottom-right and bottom-left.
                if (topLeftCircle.contains(x, y)) {
                    hitPoint = CORNER.TOP_LEFT;
                    return true;
                } else if (topRightCircle.contains(x, y)) {
                    hitPoint = CORNER.TOP_RIGHT;
                    return true;
                } else if (bottomRightCircle.contains(x, y)) {
                    hitPoint = CORNER.BOTTOM_RIGHT;
                    return true;
                } else if (bottomLeftCircle.contains(x, y)) {
                    hitPoint = CORNER.BOTTOM_LEFT;
                    return true;
                }

                // Reached only when no area contained the point, so this returns false.
                return hitPoint != CORNER.NONE;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The grabbed corner in hitPoint is not cleared here; only the next ACTION_DOWN
                // resets it.
                mLastTouchX = 0;
                mLastTouchY = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();

                // The delta is taken from the previous event and the last position is updated
                // before any check, so a move rejected below is dropped rather than carried into
                // the next one.
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                mLastTouchX = x;
                mLastTouchY = y;

                // Rounded to whole pixels because the rectangle is stored in ints; e.g. a delta of
                // -2.6 becomes -3.
                int ax = Math.round(dx);
                int ay = Math.round(dy);

                switch (hitPoint) {
                    case NONE:
                        return false;

                    // Dragging top-left moves the left and top edges, so width and height change
                    // by the opposite of the delta while right and bottom stay fixed.
                    case TOP_LEFT:
                        switch (scale_type) {
                            // Both edges follow the pointer independently; the move is applied
                            // only if the new rectangle passes isValid, otherwise the frame keeps
                            // its size.
                            case CUSTOM:
                                // User can do anything
                                if (isValid(this.left + ax, this.top + ay, this.width - ax, this.height - ay)) {
                                    this.left += ax;
                                    this.width -= ax;

                                    this.top += ay;
                                    this.height -= ay;
                                }
                                break;

                            case ORIGINAL: {
                                // A scale above 1 means wider than tall, so the horizontal delta
                                // drives the width and the height follows; otherwise the vertical
                                // delta drives the height. Example: scale 1.5, 300 × 200 and ax
                                // -30 gives 330 × 220, with the top raised by 20 so the bottom
                                // edge stays put.
                                if (scale_type.scale > 1) {
                                    // We know the width
                                    int shiftedWidth = this.width - ax;
                                    int shiftedHeight = (int) ((float) shiftedWidth / scale_type.scale);
                                    // The top is moved by the height change so the bottom edge
                                    // stays where it was while the candidate is tested.
                                    int shiftedTop = this.top + this.height - shiftedHeight;

                                    if (isValid(this.left + ax, shiftedTop, shiftedWidth, shiftedHeight)) {
                                        this.left += ax;
                                        this.width -= ax;
                                        this.width = Math.max(minWidth, this.width);

                                        int oldHeight = this.height;
                                        // Height is recomputed from the new width and truncated,
                                        // e.g. 331 / 1.5 gives 220.
                                        this.height = (int) ((float) this.width / scale_type.scale);
                                        this.top += oldHeight - this.height;
                                    }
                                } else {
                                    // We know the height
                                    int shiftedHeight = this.height - ay;
                                    int shiftedWidth = (int) ((float) shiftedHeight * scale_type.scale);
                                    // The left edge is shifted by the width change so the right
                                    // edge stays fixed.
                                    int shiftedLeft = this.left + this.width - shiftedWidth;

                                    if (isValid(shiftedLeft, this.top + ay, shiftedWidth, shiftedHeight)) {
                                        this.top += ay;
                                        this.height -= ay;
                                        this.height = Math.max(minHeight, this.height);

                                        int oldWidth = this.width;
                                        this.width = (int) ((float) this.height * scale_type.scale);
                                        this.left += oldWidth - this.width;
                                    }
                                }


                                // The snap tolerance is half the corner size plus 2, e.g. 12 px
                                // with the default radius of 20.
                                int checkWidth = this.getCornerSize() / 2;

                                // Snap to size
                                if (Math.abs(this.width - boundingRect.width()) < 2 + checkWidth) {
                                    if (Math.abs(this.height - boundingRect.height()) < 2 + checkWidth) {
                                        this.top = (int) boundingRect.top;
                                        this.left = (int) boundingRect.left;
                                        this.width = (int) boundingRect.width();
                                        this.height = (int) boundingRect.height();
                                    }
                                }
                            }
                            break;

                            case SQUARE: {
                                // The larger movement sets the step, its sign comes from the
                                // horizontal delta alone, and both edges move by the same signed
                                // amount so width and height change equally. Example: ax -3, ay 5
                                // gives -5 for both, growing each side by 5.
                                int length = Math.max(Math.abs(ax), Math.abs(ay));

                                // With no horizontal movement there is no sign to follow, so the
                                // event is consumed with no change and no redraw.
                                if (ax == 0) { //If the width is zero...skip it
                                    return true;
                                }

                                if (ax > 0) {
                                    ax = length;
                                    ay = length;
                                } else {
                                    ax = -length;
                                    ay = -length;
                                }

                                if (isValid(this.left + ax, this.top + ay, this.width - ax, this.height - ay)) {
                                    this.left += ax;
                                    this.width -= ax;

                                    this.top += ay;
                                    this.height -= ay;
                                }
                            }
                            break;

                            case RATIO: {
                                // The axis with the larger movement drives: a horizontal drag sets
                                // the width and derives the height from the stored proportion,
                                // otherwise the height is set and the width derived; a tie goes to
                                // the height. Example: proportion 4:3, width 400 and ax -40 give
                                // 440 × 330.
                                if (Math.abs(ax) > Math.abs(ay)) {
                                    // Expand X axis
                                    int shiftedWidth = Math.max(minWidth, this.width - ax);
                                    int shiftedHeight = (int) ((float) shiftedWidth * scale_type.height / scale_type.width);
                                    int shiftedTop = this.top + this.height - shiftedHeight;

                                    if (isValid(this.left + ax, shiftedTop, this.width - ax, shiftedHeight)) {
                                        this.left += ax;
                                        this.width -= ax;
                                        this.width = Math.max(minWidth, this.width);

                                        int oldHeight = this.height;
                                        // Float arithmetic and then truncation keep the stored
                                        // proportion; the top absorbs the height change so the
                                        // bottom edge stays fixed.
                                        this.height = (int) ((float) this.width * scale_type.height / scale_type.width);
                                        this.top += oldHeight - this.height;
                                    }
                                } else {
                                    int shiftedHeight = Math.max(minHeight, this.height - ay);
                                    int shiftedWidth = (int) ((float) shiftedHeight * scale_type.width / scale_type.height);
                                    int shiftedLeft = this.left + this.width - shiftedWidth;

                                    if (isValid(shiftedLeft, this.top + ay, shiftedWidth, this.height - ay)) {
                                        this.top += ay;
                                        this.height -= ay;
                                        this.height = Math.max(minHeight, this.height);

                                        int oldWidth = this.width;
                                        this.width = (int) ((float) this.height * scale_type.width / scale_type.height);
                                        this.left += oldWidth - this.width;
                                    }
                                }
                            }
                            break;
                        }

                        // Force a redraw
                        invalidate();
                        ((DragLayout) parent).invalidate();
                        return true;

                    // Dragging top-right moves the right and top edges; left and bottom stay
                    // fixed.
                    case TOP_RIGHT:
                        switch (scale_type) {
                            case CUSTOM:
                                // User can do anything
                                if (isValid(this.left, this.top + ay, this.width + ax, this.height - ay)) {
                                    this.width += ax;

                                    this.top += ay;
                                    this.height -= ay;
                                }
                                break;

                            case ORIGINAL: {
                                // Same width-or-height choice as the top-left corner, but the
                                // width grows with positive ax because the right edge moves.
                                if (scale_type.scale > 1) {
                                    // We know the width
                                    int shiftedWidth = this.width + ax;
                                    int shiftedHeight = (int) ((float) shiftedWidth / scale_type.scale);
                                    int shiftedTop = this.top + this.height - shiftedHeight;

                                    if (isValid(this.left, shiftedTop, this.width + ax, shiftedHeight)) {
                                        this.width += ax;
                                        this.width = Math.max(minWidth, this.width);

                                        int oldHeight = this.height;
                                        this.height = (int) ((float) this.width / scale_type.scale);
                                        this.top += oldHeight - this.height;
                                    }
                                } else {
                                    // We know the height
                                    int shiftedHeight = this.height - ay;
                                    int shiftedWidth = (int) ((float) shiftedHeight * scale_type.scale);

                                    // Only the top is shifted; the left edge is fixed, so the new
                                    // width simply extends to the right.
                                    if (isValid(this.left, this.top + ay, shiftedWidth, this.height - ay)) {
                                        this.top += ay;
                                        this.height -= ay;
                                        this.height = Math.max(minHeight, this.height);

                                        this.width = (int) ((float) this.height * scale_type.scale);
                                    }
                                }


                                int checkWidth = this.getCornerSize() / 2;

                                // Snap to size
                                if (Math.abs(this.width - boundingRect.width()) < 2 + checkWidth) {
                                    if (Math.abs(this.height - boundingRect.height()) < 2 + checkWidth) {
                                        this.top = (int) boundingRect.top;
                                        this.left = (int) boundingRect.left;
                                        this.width = (int) boundingRect.width();
                                        this.height = (int) boundingRect.height();
                                    }
                                }
                            }
                            break;

                            case SQUARE: {
                                int length = Math.max(Math.abs(ax), Math.abs(ay));

                                if (ax == 0) { //If the width is zero...skip it
                                    return true;
                                }

                                // Rightward movement grows the width and, with ay set to the
                                // negative length, raises the top so the height grows by the same
                                // amount; leftward movement shrinks both equally.
                                if (ax > 0) {
                                    ax = length;
                                    ay = -length;
                                } else {
                                    ax = -length;
                                    ay = length;
                                }

                                if (isValid(this.left, this.top + ay, this.width + ax, this.height - ay)) {
                                    this.width += ax;

                                    this.top += ay;
                                    this.height -= ay;
                                }
                            }

                            break;

                            case RATIO: {
                                // Same dominant-axis rule as the top-left RATIO case, with the
                                // left edge fixed, so only the top needs correcting when the
                                // height changes.
                                if (Math.abs(ax) > Math.abs(ay)) {
                                    // Expand X axis
                                    int shiftedWidth = Math.max(minWidth, this.width + ax);
                                    int shiftedHeight = (int) ((float) shiftedWidth * scale_type.height / scale_type.width);
                                    int shiftedTop = this.top + this.height - shiftedHeight;

                                    if (isValid(this.left, shiftedTop, this.width + ax, shiftedHeight)) {
                                        this.width += ax;
                                        this.width = Math.max(minWidth, this.width);

                                        int oldHeight = this.height;
                                        this.height = (int) ((float) this.width * scale_type.height / scale_type.width);
                                        this.top += oldHeight - this.height;
                                    }
                                } else {
                                    int shiftedHeight = Math.max(minHeight, this.height - ay);
                                    int shiftedWidth = (int) ((float) shiftedHeight * scale_type.width / scale_type.height);

                                    if (isValid(this.left, this.top + ay, shiftedWidth, this.height - ay)) {
                                        this.top += ay;
                                        this.height -= ay;
                                        this.height = Math.max(minHeight, this.height);

                                        this.width = (int) ((float) this.height * scale_type.width / scale_type.height);
                                    }
                                }
                            }

                            break;
                        }

                        // Force a redraw
                        invalidate();
                        ((DragLayout) parent).invalidate();
                        return true;

                    // Dragging bottom-right only changes width and height; left and top stay
                    // fixed, so no position correction is needed.
                    case BOTTOM_RIGHT:
                        switch (scale_type) {
                            case CUSTOM:
                                // User can do anything
                                if (isValid(this.left, this.top, this.width + ax, this.height + ay)) {
                                    this.width += ax;
                                    this.height += ay;
                                }
                                break;

                            case ORIGINAL: {
                                if (scale_type.scale > 1) {
                                    // We know the width
                                    int shiftedWidth = this.width + ax;
                                    int shiftedHeight = (int) ((float) shiftedWidth / scale_type.scale);

                                    if (isValid(this.left, this.top, this.width + ax, shiftedHeight)) {
                                        this.width += ax;
                                        this.width = Math.max(minWidth, this.width);

                                        this.height = (int) ((float) this.width / scale_type.scale);
                                    }
                                } else {
                                    // We know the height
                                    int shiftedHeight = this.height + ay;
                                    int shiftedWidth = (int) ((float) shiftedHeight * scale_type.scale);

                                    if (isValid(this.left, this.top, shiftedWidth, this.height + ay)) {
                                        this.height += ay;
                                        this.height = Math.max(minHeight, this.height);

                                        this.width = (int) ((float) this.height * scale_type.scale);
                                    }
                                }

                                int checkWidth = this.getCornerSize() / 2;

                                // Snap to size
                                if (Math.abs(this.width - boundingRect.width()) < 2 + checkWidth) {
                                    if (Math.abs(this.height - boundingRect.height()) < 2 + checkWidth) {
                                        this.top = (int) boundingRect.top;
                                        this.left = (int) boundingRect.left;
                                        this.width = (int) boundingRect.width();
                                        this.height = (int) boundingRect.height();
                                    }
                                }
                            }
                            break;

                            case SQUARE: {
                                // Unlike the other corners there is no zero check; a tie in
                                // magnitude takes the vertical sign. Example: ax 2, ay -6 gives -6
                                // for both, shrinking each side by 6.
                                int length = Math.abs(ax) > Math.abs(ay) ? Math.abs(ax) : Math.abs(ay);
                                // The sign follows the axis with the larger movement
                                length = (Math.abs(ax) > Math.abs(ay) ? ax > 0 : ay > 0) ? length : -length;

                                ax = length;
                                ay = length;

                                if (isValid(this.left, this.top, this.width + ax, this.height + ay)) {
                                    this.width += ax;
                                    this.height += ay;
                                }
                            }

                            break;

                            case RATIO: {
                                // Same dominant-axis rule as the other RATIO cases; with left and
                                // top fixed, the derived side just grows or shrinks away from
                                // them.
                                if (Math.abs(ax) > Math.abs(ay)) {
                                    // Expand X axis
                                    int shiftedWidth = Math.max(minWidth, this.width + ax);
                                    int shiftedHeight = (int) ((float) shiftedWidth * scale_type.height / scale_type.width);

                                    if (isValid(this.left, this.top, this.width + ax, shiftedHeight)) {
                                        this.width += ax;
                                        this.width = Math.max(minWidth, this.width);

                                        this.height = (int) ((float) this.width * scale_type.height / scale_type.width);
                                    }
                                } else {
                                    int shiftedHeight = Math.max(minHeight, this.height + ay);
                                    int shiftedWidth = (int) ((float) shiftedHeight * scale_type.width / scale_type.height);

                                    if (isValid(this.left, this.top, shiftedWidth, this.height + ay)) {
                                        this.height += ay;
                                        this.height = Math.max(minHeight, this.height);

                                        this.width = (int) ((float) this.height * scale_type.width / scale_type.height);
                                    }
                                }
                            }
                            break;
                        }

                        // Force a redraw
                        invalidate();
                        ((DragLayout) parent).invalidate();
                        return true;

                    // Dragging bottom-left moves the left and bottom edges; right and top stay
                    // fixed.
                    case BOTTOM_LEFT:
                        switch (scale_type) {
                            case CUSTOM:
                                // User can do anything
                                if (isValid(this.left + ax, this.top, this.width - ax, this.height + ay)) {
                                    this.left += ax;
                                    this.width -= ax;

                                    this.height += ay;
                                }
                                break;

                            case ORIGINAL: {
                                // In the width-driven branch the top stays fixed, so only the left
                                // edge needs the width change.
                                if (scale_type.scale > 1) {
                                    // We know the width
                                    int shiftedWidth = this.width - ax;
                                    int shiftedHeight = (int) ((float) shiftedWidth / scale_type.scale);

                                    if (isValid(this.left + ax, this.top, this.width - ax, shiftedHeight)) {
                                        this.left += ax;
                                        this.width -= ax;
                                        this.width = Math.max(minWidth, this.width);

                                        this.height = (int) ((float) this.width / scale_type.scale);
                                    }
                                } else {
                                    // We know the height
                                    int shiftedHeight = this.height + ay;
                                    int shiftedWidth = (int) ((float) shiftedHeight * scale_type.scale);
                                    // Height-driven: the left edge is moved by the width change so
                                    // the right edge stays put.
                                    int shiftedLeft = this.left + this.width - shiftedWidth;

                                    if (isValid(shiftedLeft, this.top, shiftedWidth, this.height + ay)) {
                                        this.height += ay;
                                        this.height = Math.max(minHeight, this.height);

                                        int oldWidth = this.width;
                                        this.width = (int) ((float) this.height * scale_type.scale);
                                        this.left += oldWidth - this.width;
                                    }
                                }

                                int checkWidth = this.getCornerSize() / 2;

                                // Snap to size
                                if (Math.abs(this.width - boundingRect.width()) < 2 + checkWidth) {
                                    if (Math.abs(this.height - boundingRect.height()) < 2 + checkWidth) {
                                        this.top = (int) boundingRect.top;
                                        this.left = (int) boundingRect.left;
                                        this.width = (int) boundingRect.width();
                                        this.height = (int) boundingRect.height();
                                    }
                                }
                            }
                            break;
                            case SQUARE: {
                                int length = Math.max(Math.abs(ax), Math.abs(ay));

                                if (ax == 0) { //If the width is zero...skip it
                                    return true;
                                }

                                // Rightward movement shrinks the width and, with ay negative,
                                // lifts the bottom by the same amount; leftward movement grows
                                // both.
                                if (ax > 0) {
                                    ax = length;
                                    ay = -length;
                                } else {
                                    ax = -length;
                                    ay = length;
                                }


                                if (isValid(this.left + ax, this.top, this.width - ax, this.height + ay)) {
                                    this.left += ax;
                                    this.width -= ax;

                                    this.height += ay;
                                }
                            }

                            break;

                            case RATIO: {
                                // Same dominant-axis rule; the horizontal branch keeps the top
                                // fixed, and the vertical branch moves the left edge so the right
                                // edge stays put.
                                if (Math.abs(ax) > Math.abs(ay)) {
                                    // Expand X axis
                                    int shiftedWidth = Math.max(minWidth, this.width - ax);
                                    int shiftedHeight = (int) ((float) shiftedWidth * scale_type.height / scale_type.width);

                                    if (isValid(this.left + ax, this.top, this.width - ax, shiftedHeight)) {
                                        this.left += ax;
                                        this.width -= ax;
                                        this.width = Math.max(minWidth, this.width);

                                        this.height = (int) ((float) this.width * scale_type.height / scale_type.width);
                                    }
                                } else {
                                    int shiftedHeight = Math.max(minHeight, this.height + ay);
                                    int shiftedWidth = (int) ((float) shiftedHeight * scale_type.width / scale_type.height);
                                    int shiftedLeft = this.left + this.width - shiftedWidth;

                                    if (isValid(shiftedLeft, this.top, shiftedWidth, this.height + ay)) {
                                        this.height += ay;
                                        this.height = Math.max(minHeight, this.height);

                                        int oldWidth = this.width;
                                        this.width = (int) ((float) this.height * scale_type.width / scale_type.height);
                                        this.left += oldWidth - this.width;
                                    }
                                }
                            }
                            break;
                        }

                        // Force a redraw
                        invalidate();
                        ((DragLayout) parent).invalidate();
                        return true;

                    default:
                        mLastTouchX = 0;
                        mLastTouchY = 0;
                        return false;
                }

        }
    }

    /**
     * Builds the candidate rectangle in the inherited hitRect and accepts it only if both sides
     * reach the minimum and it lies inside boundingRect; hitRect is overwritten on every call.
     */
    protected boolean isValid(int x1, int y1, int w1, int h1) {
        // Don't allow crop window to exit bounds or be too small
        hitRect.set(x1, y1, x1 + w1, y1 + h1);

        return (w1 >= minWidth && h1 >= minHeight) ? boundingRect.contains(hitRect) : false;
    }

    /**
     * Tests whether the current rectangle, moved by the third and fourth arguments, still lies
     * inside boundingRect; left and top are shifted temporarily and restored before returning, and
     * the size is not checked.
     */
    @Override
    public boolean isValidPosition(int x1, int y1, int w1, int h1) {
        int oldLeft = this.left;
        int oldTop = this.top;

        this.left += w1;
        this.top += h1;

        hitRect.set(this.left, this.top, this.left + width, this.top + height);

        this.left = oldLeft;
        this.top = oldTop;

        return boundingRect.contains(hitRect);
    }

    /**
     * Returns the top-left icon size when one is set, else CIRCLE_RADIUS (20); reScale and the
     * ORIGINAL snap use half of it as padding or tolerance.
     */
    public int getCornerSize() {
        return top_left_size != 0 ? top_left_size : CIRCLE_RADIUS;
    }

    /**
     * Paints in layers: the optional red outline, the thirds grid inset by half the corner radius,
     * the border edges with a circle at each corner that has no icon, and last the icons so they
     * sit above the lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (debugging) {
            canvas.drawLine(this.left, this.top, this.left + this.width, this.top, mRedLinePaint);
            canvas.drawLine(this.left + this.width, this.top, this.left + this.width, this.top + this.height, mRedLinePaint);

            canvas.drawLine(this.left + this.width, this.top + this.height, this.left, this.top + this.height, mRedLinePaint);
            canvas.drawLine(this.left, this.top + this.height, this.left, this.top, mRedLinePaint);
        }

        int radius = CIRCLE_RADIUS;

        if (top_left_size != 0) {
            radius = top_left_size;
        }

        int width = this.width;
        int height = this.height;

        int right = this.left + width;
        int bottom = this.top + height;

        // half insets the grid and border from the true edges so the lines meet at the middle of
        // the corner markers.
        int half = radius / 2;

        // -----------------------------------------------------------------------
        // Draw two vertical lines
        // -----------------------------------------------------------------------
        int vWidth = (width - radius) / 3;
        // The inset width, one radius less than the full width, is split in thirds; e.g. width 300
        // and radius 20 give 93, so the lines fall at left + 103 and left + 196.
        int x1 = this.left + vWidth;
        int x2 = this.left + vWidth * 2;
        canvas.drawLine(half + x1, this.top + half, half + x1, bottom - half, mWhiteLinePaint);
        canvas.drawLine(half + x2, this.top + half, half + x2, bottom - half, mWhiteLinePaint);

        // -----------------------------------------------------------------------
        // Draw two horizontal lines
        // -----------------------------------------------------------------------
        int vHeight = (height - radius) / 3;
        // Same split vertically, e.g. height 200 with radius 20 gives 60, so the lines fall at top
        // + 70 and top + 130.
        int y1 = this.top + vHeight;
        int y2 = this.top + vHeight * 2;
        canvas.drawLine(this.left + half, half + y1, right - half, half + y1, mWhiteLinePaint);
        canvas.drawLine(this.left + half, half + y2, right - half, half + y2, mWhiteLinePaint);

        // -----------------------------------------------------------------------
        // The white border
        // -----------------------------------------------------------------------

        if (top_left_icon != null) {
            // Each side is drawn in the block of one corner: top edge with top-left, right with
            // top-right, bottom with bottom-right, left with bottom-left. With an icon, half is
            // reset to that icon's half size; without one, half keeps its earlier value, which may
            // come from a previous icon.
            half = top_left_size / 2;
            // setBounds places the icon square flush inside the rectangle's corner; it is drawn
            // only after all lines.
            top_left_icon.setBounds(this.left, this.top, this.left + top_left_size, this.top + top_left_size);
            canvas.drawLine(this.left + half, this.top + half, right - half, this.top + half, mWhiteBorderPaint);
        } else {
            canvas.drawLine(this.left + half, this.top + half, right - half, this.top + half, mWhiteBorderPaint);
            // Without an icon a circle of the full radius is centered on the exact corner, not on
            // the inset border.
            canvas.drawCircle(this.left, this.top, radius, mWhiteLinePaint);
        }

        if (top_right_icon != null) {
            half = top_right_size / 2;
            top_right_icon.setBounds(right - top_right_size, this.top, right, this.top + top_right_size);
            canvas.drawLine(right - half, this.top + half, right - half, bottom - half, mWhiteBorderPaint);
        } else {
            canvas.drawLine(right - half, this.top + half, right - half, bottom - half, mWhiteBorderPaint);
            canvas.drawCircle(right, this.top, radius, mWhiteLinePaint);
        }

        if (bottom_right_icon != null) {
            half = bottom_right_size / 2;
            bottom_right_icon.setBounds(right - bottom_right_size, bottom - bottom_right_size, right, bottom);
            canvas.drawLine(right - half, bottom - half, this.left + half, bottom - half, mWhiteBorderPaint);
        } else {
            canvas.drawLine(right - half, bottom - half, this.left + half, bottom - half, mWhiteBorderPaint);
            canvas.drawCircle(right, bottom, radius, mWhiteLinePaint);
        }

        if (bottom_left_icon != null) {
            half = bottom_left_size / 2;
            bottom_left_icon.setBounds(this.left, bottom - bottom_left_size, this.left + bottom_left_size, bottom);
            canvas.drawLine(this.left + half, bottom - half, this.left + half, this.top + bottom_left_size, mWhiteBorderPaint);
        } else {
            canvas.drawLine(this.left + half, bottom - half, this.left + half, this.top + half, mWhiteBorderPaint);
            canvas.drawCircle(this.left, bottom, radius, mWhiteLinePaint);
        }

        // Icons are drawn last so the border lines do not cover them.
        if (top_left_icon != null) {
            top_left_icon.draw(canvas);
        }

        if (top_right_icon != null) {
            top_right_icon.draw(canvas);
        }

        if (bottom_right_icon != null) {
            bottom_right_icon.draw(canvas);
        }

        if (bottom_left_icon != null) {
            bottom_left_icon.draw(canvas);
        }
    }


    /**
     * Removes four small circles at the inset corners and the inset box from the canvas clip, each
     * with Region.Op.DIFFERENCE, so later drawing on this canvas only reaches outside the crop
     * window. The clip persists after return, so a caller needing the full canvas again must save
     * and restore around this call.
     */
    public void clipSquare(Canvas canvas) {
        Path path = new Path();

        int radius = CIRCLE_RADIUS;

        if (top_left_size != 0) {
            radius = top_left_size;
        }

        int width = this.width;
        int height = this.height;

        int right = this.left + width;
        int bottom = this.top + height;

        // Same inset as onDraw: with the default radius of 20, half is 10 and each circle has
        // radius 9.
        int half = radius / 2;

        // These locals shadow the fields, so left and top below are the inset edges, not the
        // stored position.
        int left = this.left + half;
        int top = this.top + half;

        right -= half;
        bottom -= half;

        // -----------------------------------------------------------------------
        // Circles
        // -----------------------------------------------------------------------
        // Top Left
        path.addCircle(left, top, half - 1, Path.Direction.CW);
        // Each clip is applied at once, so the excluded regions accumulate on the canvas.
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        // Top Right
        path.reset();
        path.addCircle(right, top, half - 1, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        // Bottom Right
        path.reset();
        path.addCircle(right, bottom, half - 1, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        // Bottom Left
        path.reset();
        path.addCircle(left, bottom, half - 1, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        // -----------------------------------------------------------------------
        // Box
        // -----------------------------------------------------------------------
        path.reset();
        // The box is traced through the four inset corners and closed back at the start, matching
        // the border drawn by onDraw.
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, top);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
    }
}
