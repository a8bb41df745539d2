/*
 * A Button that, when its XML attributes supply a bitmap icon, draws that icon above its centre at
 * 95% scale, with the description text below it. The description is also set as the content
 * description. Attributes are read before the paints are built, because the text paint takes its
 * colour from them.
 */
package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.Styleables;

@SuppressWarnings("deprecation")
public class PopupButton extends Button {

    private Paint textPaint;

    private boolean hasIcon = false;
    private String description = null;
    private Matrix iconMatrix;
    private Bitmap icon;
    private int textColour = 0;
    private Paint bitmapPaint;

    /** CONSTRUCTORS **/

    public PopupButton(Context context) {
        super(context);
        // This order matters: readAttributes sets textColour, which initPaints then uses.
        readAttributes(null);
        initPaints();
    }

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initPaints();
    }

    public PopupButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initPaints();
    }

    /** END OF CONSTRUCTORS **/

    private void initPaints() {
        // Initialise the text paint
        textPaint = new Paint();
        // textColour stays 0 when no attributes were given, but then hasIcon is false and no text
        // is drawn.
        textPaint.setColor(textColour);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 10 dp to pixels; at density 2 that gives 20 px.
        textPaint.setTextSize(dpToPx(10));
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(0.2f, 0.0f, 0.0f, Color.argb(100, 0, 0, 0));

        // Initialises the Image paint
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        // Initialize the Image matrix
        iconMatrix = new Matrix();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.PopupButton);
            description = a.getString(0);
            // The cast requires the icon attribute to be a BitmapDrawable.
            final BitmapDrawable iconDrawable = (BitmapDrawable) a.getDrawable(2);
            icon = iconDrawable != null ? iconDrawable.getBitmap() : null;
            textColour = a.getColor(1, getResources().getColor(
                    R.color.action_bar_blue));
            a.recycle();
            // An icon attribute that is absent leaves icon null, and then nothing extra is drawn.
            hasIcon = icon != null;

        } else {
            hasIcon = false;
        }

        if (description != null) {
            this.setContentDescription(description);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The description is drawn only together with an icon.
        if (hasIcon) {
            final int centerX = getWidth() / 2;
            final int centerY = getHeight() / 2;

            // Uses integer division. For a 100 px wide view and a 48 px icon, x = 50 - 24 = 26.
            final float x = centerX - icon.getWidth() / 2;
            final float y = centerY - icon.getHeight() / 2 - dpToPx(7);
            iconMatrix.setTranslate(x, y);
            // The scale is centred on the icon's own centre, so shrinking to 95% keeps the icon in
            // place.
            iconMatrix.postScale(0.95f, 0.95f, centerX, y + icon.getHeight() / 2);

            canvas.drawBitmap(icon, iconMatrix, bitmapPaint);

            if (description != null) {
                final int textX = getWidth() / 2;
                // The text baseline sits 18 dp below the view's vertical centre.
                final float textY = (getHeight() / 2) + dpToPx(18);
                canvas.drawText(description, textX, textY, textPaint);
            }
        }
    }

    private float dpToPx(float dp) {
        // Multiplies by the display density, which gives pixels for that screen.
        return dp * getResources().getDisplayMetrics().density;
    }
}
