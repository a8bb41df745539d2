/*
 * Turns one configured image operation into a GPU filter, runs it on a bitmap and reports the
 * outcome through an ImageFilter.Callback. A caller sets the action type, the base directory and
 * the string parameters in parms (plus curveChannelParams for curves), then calls apply. apply
 * parses the parameters for that type and builds a GPUFilterDefinition. It then pushes in any
 * stored center, radius, scale, angle, intensity and adjustment values and hands the filter to the
 * shared GPUFilterRunner through applyGLFilter. Image and color composites take a separate path
 * through imageComposite, which picks a blend filter by a numeric mode. The center, radius, angle,
 * scale and intensity setters store their value for the next apply and also update the last built
 * filter at once, scaled by the min and max adjustment range that apply reads from parameters for
 * some types.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A single instance keeps state across calls: parms, the stored tunables, the adjustment range and
 * the filter built by the latest apply.
 */
class FilterAction {
    public static final List<String> FILTER_STRINGS =
            Arrays.asList("imageComposite","colorComposite","level","contrast","frame",
                    "clean","brightness","applycurve","imageTiledComposite","greyscale",
                    "colorBalanceCyanRed","colorBalanceYellowBlue",
                    "colorBalanceMagentaGreen","sepia","Toon","toon2","precalccurve",
                    "curveFilter","saturation","clarity","clarity2",
                    "sketch","buldge","swirl","emboss","pinch","stretch",
                    "prewittEdgeDetection","blade", "sharpen", "tiltshift");

    /**
     * Directory that getBitmapFromName and the CurveFilter case resolve parameter file names
     * against, each with the ".noindex" suffix appended.
     */
    protected File baseDir;
    protected FilterActionType mActionType;
    /**
     * String parameters for the current action, keyed by names such as "amount", "image_name" or
     * "blendmode". apply and imageComposite parse them on demand, so if the chosen type needs a
     * key that is absent, the parse call throws instead of reaching the callback.
     */
    public HashMap<String,String> parms;

    /**
     * Integer strings read by getCurveChannelParam for the ApplyCurve type. At least eight entries
     * are needed, taken in pairs as the x and y of four curve points.
     */
    public ArrayList<String> curveChannelParams = new ArrayList<>();

    /**
     * True from the start of apply until a runner callback or a failure path in apply clears it;
     * isRendering exposes it.
     */
    boolean rendering = false;
    protected Context context;

    /**
     * Filter built by the latest apply; the setters below push live changes into it when it
     * implements the matching interface.
     */
    private GPUFilterDefinition filter;

    /**
     * Values remembered between calls and copied into each new filter by apply. They start as a
     * centered point, radius -1, angle 1, intensity 1 and scale 0.5.
     */
    private CGPoint centerPoint;
    private float radius;
    private float angle;
    private float intensity;
    private float scale;
    private float adjustment;
    /**
     * Range read from "adjustment_min" and "adjustment_max" only by the Bulge, Swirl, Emboss and
     * Pinch cases of apply. Both stay 0 until one of those runs, and nothing in this class clears
     * them afterwards, so a later type keeps the last range set.
     */
    private float min_adjustment;
    private float max_adjustment;

    /**
     * Radius and adjustment start at -1, which apply treats as unset because it only forwards them
     * when they are 0 or more.
     */
    public FilterAction(Context ctx) {
        context = ctx;
        parms = new HashMap<>();
        centerPoint = new CGPoint (0.5, 0.5);
        radius = -1;
        angle = 1.0f;
        intensity = 1.0f;
        scale = 0.5f;
        adjustment = -1;
    }

    public void setBaseDir(File baseDir) {
        this.baseDir = baseDir;
    }

    public void setType(FilterActionType type) {
        mActionType = type;
    }

    public FilterActionType getType() {
        return mActionType;
    }

    /**
     * Stores the point as given, with no scaling by the adjustment range, and updates the current
     * filter if it takes a center.
     */
    public void setCenterPoint(float x, float y) {
        centerPoint = new CGPoint(x, y);
        if (filter instanceof CenteredFilter) {
            ((CenteredFilter)filter).setCenter(x, y);
        }
    }

    /**
     * When max_adjustment is nonzero the amount is scaled by it, e.g. 0.5 with a max of 0.8 gives
     * a radius of 0.4; with max 0 the amount is used as is.
     */
    public void setRadius(float amount) {
        float correct = amount;
        if (max_adjustment != 0) {
            correct = amount * max_adjustment;
        }
        radius = correct;
        if (filter instanceof RadialFilter) {
            ((RadialFilter)filter).setRadius(correct);
        }
    }

    /**
     * The amount is divided by 100 and then, if max_adjustment is nonzero, multiplied by it: 250
     * with max 2 gives 5.0. The stored angle is always updated, but the live filter only receives
     * it when no minimum is set or the value lies within min..max.
     */
    public void setAngle(float amount) {
        float correct = amount / 100.0f;
        if (max_adjustment != 0) {
            correct = correct * max_adjustment;
        }
        angle = correct;
        if (filter instanceof AngleFilter) {
            if (min_adjustment == 0 || (correct >= min_adjustment &&
                    correct <= max_adjustment)) {
                ((AngleFilter)filter).setAngle(correct);
            }
        }
    }

    /**
     * Maps a percentage linearly onto min..max: with min 0.5 and max 1.5, 50 gives 0.5 + 0.5 * 1.0
     * = 1.0. While both bounds are 0 the result is 0 for any amount.
     */
    public void setScale(float amount) {
        float adj = (amount / 100.0f) * (max_adjustment - min_adjustment);
        adj = adj + min_adjustment;
        scale = adj;
        if (filter instanceof ScaleFilter) {
            ((ScaleFilter)filter).setScale(adj);
        }
    }

    /**
     * Same linear mapping as setScale: 100 lands on max_adjustment and 0 on min_adjustment.
     */
    public void setIntensity(float amount) {
        float adj = (amount / 100.0f) * (max_adjustment - min_adjustment);
        adj = adj + min_adjustment;
        intensity = adj;
        if (filter instanceof IntensityFilter) {
            ((IntensityFilter)filter).setIntensity(adj);
        }
    }

    public boolean isRendering() {
        return rendering;
    }

    /**
     * Sets the defaults and replays them through the setters, so each passes the scaling above.
     * The radius of 0.25 becomes 0.25 * max_adjustment when that is nonzero. Angle 1.0 is sent as
     * 100 and comes back as 1.0 before scaling. Scale 0.5 and intensity 1.0 become the midpoint
     * and the top of min..max.
     */
    public void reset() {
        centerPoint = new CGPoint(0.5, 0.5);
        radius = 0.25f;
        angle = 1.0f;
        intensity = 1.0f;
        scale = 0.5f;
        setCenterPoint((float)centerPoint.x, (float)centerPoint.y);
        setRadius(radius);
        setAngle(angle * 100);
        setScale(scale * 100);
        setIntensity(intensity * 100);
    }

    public GPUFilterDefinition getFilter() {
        return filter;
    }

    public float getMaxAdjustment() {
        return max_adjustment;
    }

    public float getMinAdjustment() {
        return min_adjustment;
    }

    public void setAdjustment(float amount) {
        adjustment = amount;
    }


    /**
     * Builds a filter for mActionType from parms and runs it on bmp. completion_size sizes the
     * loaded overlays and picks the runner priority. Results arrive through callback either
     * synchronously on the early paths or later from the runner.
     */
    public void apply(Bitmap bmp, final int completion_size, final RendererOptions opt, final ImageFilter.Callback callback) {
        // if bitmap is missing, error out immediately.
        if (bmp == null) {
            callback.onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE.MISSING_BITMAP);
            rendering = false;
            return;
        }
        final int outWidth = bmp.getWidth();
        final int outHeight = bmp.getHeight ();

        // Raised before the switch so isRendering reports work in progress; each branch below that
        // calls onFilterFailed lowers it again.
        rendering = true;

        // Cleared first because the new definition is only stored after the switch, so a failing
        // branch leaves no filter behind.
        filter = null;
        GPUFilterDefinition definition = null;

        switch (mActionType) {
            case ImageComposite:
                {
                    // The overlay is loaded from baseDir at completion_size. Composites return
                    // here instead of reaching the shared setup after the switch, so the stored
                    // center, radius and similar values are not applied to them.
                    Bitmap img = getBitmapFromName(parms.get("image_name"), completion_size);
                    if (img != null) {
                        imageComposite(bmp, completion_size, opt, callback, img);
                    }
                    else {
                        callback.onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE.MISSING_BITMAP);
                        rendering = false;
                    }
                    return;
                }
            case ColorComposite:
                {
                    // Each channel is parsed as an int and packed with full alpha. A solid square
                    // bitmap, completion_size on each side, is filled with that color and used as
                    // the overlay.
                    int red = Integer.parseInt(parms.get("red"));
                    int green = Integer.parseInt(parms.get("green"));
                    int blue = Integer.parseInt(parms.get("blue"));
                    int color = Color.argb(0xFF, red, green, blue);

                    Bitmap img = Bitmap.createBitmap(completion_size, completion_size, Bitmap.Config.ARGB_4444);
                    if (img != null) {
                        img.eraseColor(color);
                        imageComposite(bmp, completion_size, opt, callback, img);
                    }
                    else {
                        callback.onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE.MISSING_BITMAP);
                        rendering = false;
                    }
                    return;
                }
            case Brightness:
                {
                    float amount = Float.parseFloat(parms.get("amount"));
                    definition = new BrightnessFilter(amount);
                    break;
                }
            case ColorBalanceCyanRed:
                {
                    // The three color balance cases differ only in the first constructor argument;
                    // here amount is parsed as an int, while Brightness and Contrast parse it as a
                    // float.
                    int amount = Integer.parseInt(parms.get("amount"));
                    definition = new ColorBalanceFilter(1, amount);
                    break;
                }
            case ColorBalanceMagentaGreen:
                {
                    int amount = Integer.parseInt(parms.get("amount"));
                    definition = new ColorBalanceFilter(2, amount);
                    break;
                }
            case ColorBalanceYellowBlue:
                {
                    int amount = Integer.parseInt(parms.get("amount"));
                    definition = new ColorBalanceFilter(3, amount);
                    break;
                }
            case Contrast:
                {
                    float amount = Float.parseFloat(parms.get("amount"));
                    definition =  new GPUImageContrastFilter(amount);
                    break;
                }
            case Clean:
                definition = new CleanFilter();
                break;
            case CurveFilter:
                {
                    // The name from "curveFile" gets the same ".noindex" suffix under baseDir; a
                    // missing file fails with OTHER before any filter is built.
                    File file = new File(baseDir, parms.get("curveFile") + ".noindex");
                    if (!file.exists()) {
                        callback.onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE.OTHER);
                        rendering = false;
                        return;
                    }
                    definition =  new GPUImageToneCurveFilter(file.getAbsolutePath(), context);
                    break;
                }
            case Saturation:
                {
                    float amount = Float.parseFloat(parms.get("amount"));
                    definition = new SaturationFilter(amount);
                    break;
                }
            case ApplyCurve:
                {
                    // Four control points are built from curveChannelParams entries 0 to 7, each
                    // divided by 256: an entry of 128 gives 0.5, and 256 gives 1.0.
                    int channel = Integer.parseInt(parms.get("CurveChannel"));

                    CGPoint p0 = new CGPoint(getCurveChannelParam(0), getCurveChannelParam(1));
                    CGPoint p1 = new CGPoint(getCurveChannelParam(2), getCurveChannelParam(3));
                    CGPoint p2 = new CGPoint(getCurveChannelParam(4), getCurveChannelParam(5));
                    CGPoint p3 = new CGPoint(getCurveChannelParam(6), getCurveChannelParam(7));

                    ArrayList<CGPoint> points = new ArrayList<>();
                    points.add(p0);
                    points.add(p1);
                    points.add(p2);
                    points.add(p3);

                    definition = new GPUImageToneCurveFilter(channel, points);
                    break;
                }
            case ClaritySharp: {
                float saturation= Float.parseFloat(parms.get("saturation"));
                float sharpness = Float.parseFloat(parms.get("sharpness"));
                definition = new ClarityFilter(saturation, sharpness);
                break;
           }
            case ClarityUnsharp: {
               float intensity = Float.parseFloat(parms.get("intensity"));
               float saturation = Float.parseFloat(parms.get("saturation"));
               float blurSize = Float.parseFloat(parms.get("blurSize"));
               // This local shadows the filter field, which is only assigned after the switch; the
               // size passed is that of the input bitmap, not completion_size.
               ClarityUnsharpFilter filter = new ClarityUnsharpFilter(outWidth, outHeight);
               filter.setIntensity(intensity);
               filter.setSaturation(saturation);
               filter.setBlurSize(blurSize);
               definition = filter;
               break;
           }
            case Frame: {
                // Below 200 the frame is skipped and the input bitmap is returned unchanged as a
                // success, e.g. a completion_size of 150 gets bmp back untouched.
                if (completion_size < 200) {
                    callback.onFilterDone(bmp, null);
                    rendering = false;
                    return;
                }
                String name = parms.get("image_name");
                Bitmap img = getBitmapFromName(name, completion_size);
                if (img != null) {
                    // The frame image is blended with both mix values at 1.0.
                    definition = new GPUImageAlphaBlendFilter(img, 1.0f, 1.0f);
                    if (true)
                        break;
                } else {
                    callback.onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE.MISSING_BITMAP);
                    rendering = false;
                    return;
                }
            }
            case Greyscale:
                definition = new GreyscaleFilter();
                break;
            case Sepia:
                definition = new SepiaFilter();
                break;
            case Bulge: {
                GPUImageBulgeFilter bulge = new GPUImageBulgeFilter();
                String center_x_s = parms.get("centerX");
                String center_y_s = parms.get("centerY");

                // centerY is parsed whenever centerX is present, so the two must be supplied
                // together; each of these keys is optional and leaves the filter default when
                // absent.
                if (center_x_s != null) {
                    float center_x = Float.parseFloat(center_x_s);
                    float center_y = Float.parseFloat(center_y_s);
                    bulge.setCenter(center_x,center_y);
                }
                String radius_s = parms.get("radius");
                if (radius_s != null) {
                    float r = Float.parseFloat(radius_s);
                    bulge.setRadius(r);
                }
                String scale_s = parms.get("scale");
                if (scale_s != null) {
                    float scale = Float.parseFloat(scale_s);
                    bulge.setScale(scale);
                }
                // These bounds are later used by setRadius, setAngle, setScale and setIntensity
                // when slider changes arrive.
                String adj_min = parms.get("adjustment_min");
                if (adj_min != null) {
                    min_adjustment = Float.parseFloat(adj_min);
                }
                String adj_max = parms.get("adjustment_max");
                if (adj_max != null) {
                    max_adjustment = Float.parseFloat(adj_max);
                }
                definition = bulge;
                break;
            }
            case Swirl: {
                GPUImageSwirlFilter swirl = new GPUImageSwirlFilter();
                String center_x_s = parms.get("centerX");
                String center_y_s = parms.get("centerY");

                if (center_x_s != null) {
                    float center_x = Float.parseFloat(center_x_s);
                    float center_y = Float.parseFloat(center_y_s);
                    swirl.setCenter(center_x,center_y);
                }
                String radius_s = parms.get("radius");
                if (radius_s != null) {
                    float r = Float.parseFloat(radius_s);
                    swirl.setRadius(r);
                }
                String angle_s = parms.get("angle");
                if (angle_s != null) {
                    float ang = Float.parseFloat(angle_s);
                    swirl.setAngle(ang);
                }
                String adj_min = parms.get("adjustment_min");
                if (adj_min != null) {
                    min_adjustment = Float.parseFloat(adj_min);
                }
                String adj_max = parms.get("adjustment_max");
                if (adj_max != null) {
                    max_adjustment = Float.parseFloat(adj_max);
                }
                definition = swirl;
                break;

            }
            case Emboss: {
                // The emboss filter is sized by completion_size in both directions, unlike Sketch,
                // Toon or TiltShift, which use the input bitmap's dimensions.
                definition = new GPUImageEmbossFilter(completion_size, completion_size);
                String intensity_s = parms.get("intensity");
                if (intensity_s != null) {
                    float fl = Float.parseFloat(intensity_s);
                    ((GPUImageEmbossFilter)definition).setIntensity(fl);
                }
                String adj_min = parms.get("adjustment_min");
                if (adj_min != null) {
                    min_adjustment = Float.parseFloat(adj_min);
                }
                String adj_max = parms.get("adjustment_max");
                if (adj_max != null) {
                    max_adjustment = Float.parseFloat(adj_max);
                }
                break;
            }

            case Pinch: {
                GPUImagePinchFilter pinch = new GPUImagePinchFilter();
                String center_x_s = parms.get("centerX");
                String center_y_s = parms.get("centerY");

                if (center_x_s != null) {
                    float center_x = Float.parseFloat(center_x_s);
                    float center_y = Float.parseFloat(center_y_s);
                    pinch.setCenter(center_x,center_y);
                }
                String radius_s = parms.get("radius");
                if (radius_s != null) {
                    float r = Float.parseFloat(radius_s);
                    pinch.setRadius(r);
                }
                String scale_s = parms.get("scale");
                if (scale_s != null) {
                    float scale = Float.parseFloat(scale_s);
                    pinch.setScale(scale);
                }
                String adj_min = parms.get("adjustment_min");
                if (adj_min != null) {
                    min_adjustment = Float.parseFloat(adj_min);
                }
                String adj_max = parms.get("adjustment_max");
                if (adj_max != null) {
                    max_adjustment = Float.parseFloat(adj_max);
                }
                definition = pinch;
                break;
            }
            case Stretch: {
                GPUImageStretchFilter stretch = new GPUImageStretchFilter();
                String center_x_s = parms.get("centerX");
                String center_y_s = parms.get("centerY");
                if (center_x_s != null) {
                    float center_x = Float.parseFloat(center_x_s);
                    float center_y = Float.parseFloat(center_y_s);
                    stretch.setCenter(center_x,center_y);
                }
                definition = stretch;
                break;
            }
            case PrewittEdgeDetection: {
                definition = new GPUImagePrewittEdgeDetectionFilter(outWidth,outHeight);
                break;
            }
            case Level: {

                // All four keys are required integers; a missing one makes Integer.parseInt throw.
                int black_in = Integer.parseInt(parms.get("black"));
                int mid = Integer.parseInt(parms.get("mid"));
                int white_in = Integer.parseInt(parms.get("white"));
                int channel = Integer.parseInt(parms.get("channel"));

                definition = new LevelsFilter(black_in,mid,white_in,channel);
                break;
            }
            case Sketch: {
                GPUImageSketchFilter sketch = new GPUImageSketchFilter(outWidth,outHeight);
                definition = sketch;
                break;
            }
            case Sharpen: {
                // sharpness is required; Float.parseFloat throws a NullPointerException when the
                // key is absent.
                String sharpness_s = parms.get("sharpness");
                float scale = Float.parseFloat(sharpness_s);
                GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter(scale);
                definition = sharpen;
                break;
            }
            case PreCalcCurve: {
                Bitmap curve = getBitmapFromName(parms.get("filename"), completion_size);
                definition = new PreCalculatedCurveFilter(curve);
                break;
            }
            case Toon2:
            case Toon: {
                ToonFilter tf = new ToonFilter(outWidth, outHeight);
                // Both types share one constructor; only Toon2 reads threshold and quantization,
                // so plain Toon needs no parameters.
                if (mActionType == FilterActionType.Toon2) {
                    float threshold = Float.parseFloat(parms.get("threshold"));
                    float quantization = Float.parseFloat(parms.get("quantization"));
                    tf.setThreshold(threshold);
                    tf.setQuantization(quantization);
                }
                definition = tf;
                break;
            }
            case TiltShift: {
                // Tilt shift reads no parameters and is sized to the input bitmap.
                GPUImageTiltShiftFilter tsf = new GPUImageTiltShiftFilter(outWidth, outHeight);
                definition = tsf;
                break;
            }
            // Any action type without a case here fails with OTHER without building a filter.
            default:
                callback.onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE.OTHER);
                rendering = false;
                return;

        }

        // Each interface check below copies a stored value into the new filter. Radius and
        // adjustment are skipped while still at their -1 start, so the filter keeps its own
        // default.
        filter = definition;

        if (definition != null) {
            if (definition instanceof CenteredFilter) {
                ((CenteredFilter)definition).setCenter(centerPoint.x, centerPoint.y);
            }
            if (radius >= 0 && definition instanceof RadialFilter) {
                ((RadialFilter)definition).setRadius(radius);
            }
            if (definition instanceof ScaleFilter) {
                ((ScaleFilter)definition).setScale(scale);
            }
            if (definition instanceof AngleFilter) {
                ((AngleFilter)definition).setAngle(angle);
            }
            if (definition instanceof IntensityFilter) {
                ((IntensityFilter)definition).setIntensity(intensity);
            }
            // adjustment changes only through setAdjustment, so this forwards whatever value was
            // last given there, if it is 0 or more.
            if (adjustment >= 0 && definition instanceof AdjustableFilter) {
                ((AdjustableFilter)definition).setAdjustment(adjustment);
            }
            applyGLFilter(bmp, definition,
                    completion_size, opt, callback);
        }
    }

    /**
     * Opens the name plus ".noindex" under baseDir and decodes it as ARGB_8888 with dithering and
     * density scaling off, passing completion_size as both size bounds to ImageUtils.decodeStream.
     * An IOException, including a missing file, is logged and gives null. The stream is closed in
     * finally, and an error on close is ignored.
     */
    private Bitmap getBitmapFromName(String image_name, int completion_size) {
        File file = new File(baseDir, image_name + ".noindex");
        InputStream is = null;
        Bitmap retval = null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inScaled = false;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            retval = ImageUtils.decodeStream(is, opts, completion_size, completion_size);
        }
        catch(IOException e) {
            Log.e("R1SDK", "Error in getting bitmap: " + e.getMessage());
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                }
            }
        }

        return retval;
    }

    /**
     * Parses one entry of curveChannelParams and divides it by 256.0; an index past the list's end
     * throws from get.
     */
    private float getCurveChannelParam(int index) {
        int i = Integer.parseInt(curveChannelParams.get(index));
        return (float)(i / 256.0);
    }

    /**
     * Sends the definition to the shared GPUFilterRunner. The anonymous callback destroys the
     * definition once rendering succeeds or fails, then reports to the caller and lowers
     * rendering.
     */
    protected void applyGLFilter(Bitmap bmp,
                                 final GPUFilterDefinition definition,
                                 final int completion_size, final RendererOptions opt,
                                 final ImageFilter.Callback callback) {
        GPUFilterRunner runner = GPUFilterRunner.getInstance();
        GPUFilterRunner.Priority priority = GPUFilterRunner.Priority.NORMAL;
        // Sizes above 256 run at HIGH priority: 512 goes HIGH, 256 stays NORMAL.
        if (completion_size > 256) priority = GPUFilterRunner.Priority.HIGH;
        runner.run(bmp, definition, priority, new GPUFilterRunner.Callback() {
            @Override
            public void onRenderComplete(Bitmap bitmap) {
                // Destroyed before the caller hears back, so the definition must not be reused
                // after this point.
                definition.destroy();
                callback.onFilterDone(bitmap, null);
                rendering = false;
            }

            @Override
            public void onFail(String message) {
                definition.destroy();
                callback.onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE.OTHER);
                rendering = false;
            }
        });
    }

    /**
     * Parses "blendmode" and "alpha" from parms and wraps the overlay in the matching blend
     * filter: 0 alpha blend, 1 multiply, 3 overlay, 4 darken, 7 color burn, 8 soft light, 9 hard
     * light, 10 difference, 11 exclusion, 12 hue, 13 saturation.
     */
    protected void imageComposite(Bitmap bmp,
                                  final int completion_size, final RendererOptions opt,
                                  final ImageFilter.Callback callback,
                                  Bitmap overlay) {
        int blend = Integer.parseInt(parms.get("blendmode"));
        float alpha = Float.parseFloat(parms.get("alpha"));
        GPUFilterDefinition object;
        switch (blend) {
            case 0:
                // Mode 0 passes alpha for both mix values, where the Frame case passes 1.0 for
                // both.
                object = new GPUImageAlphaBlendFilter(overlay, alpha, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 1:
                object = new GPUImageMultiplyBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 3:
                object = new GPUImageOverlayBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 4:
                object = new GPUImageDarkenBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 7:
                object = new GPUImageColorBurnBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 8:
                object = new GPUImageSoftLightBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 9:
                object = new GPUImageHardLightBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 10:
                object = new GPUImageDifferenceBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 11:
                object = new GPUImageExclusionBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 12:
                object = new HueBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            case 13:
                object = new SaturationBlendFilter(overlay, alpha);
                applyGLFilter(bmp, object,
                        completion_size, opt, callback);
                break;
            default:
                break;
        }
    }
}
