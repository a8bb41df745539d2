package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the photo's colours through tone curves: those of a Photoshop curves (.acv) file, or one curve
 * through the given points for a channel (0 all, 1 red, 2 green, 3 blue).
 */
class GPUImageToneCurveFilter extends PreCalculatedCurveFilter {

	public GPUImageToneCurveFilter(String acvPath, Context context) {
		super(curveBitmap(readAcv(acvPath)));
	}

	public GPUImageToneCurveFilter(int channel, ArrayList<CGPoint> points) {
		super(curveBitmap(curvesFor(channel, points)));
	}

	/** The curves of the file: all channels, then red, green and blue, each as points from 0 to 1 */
	private static List<List<CGPoint>> readAcv(String path) {
		List<List<CGPoint>> curves = new ArrayList<List<CGPoint>>();
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
			in.readShort(); // version
			for (int count = in.readShort(); count > 0; count--) {
				List<CGPoint> curve = new ArrayList<CGPoint>();
				for (int points = in.readShort(); points > 0; points--) {
					// Each point is stored output first, then input, as 16-bit values where 255 is
					// full scale.
					double output = in.readShort() / 255.0;
					curve.add(new CGPoint(in.readShort() / 255.0, output));
				}
				curves.add(curve);
			}
			in.close();
		} catch (IOException e) {
			Log.e("R1SDK", "Error in reading curve " + path + ": " + e.getMessage());
		}
		return curves;
	}

	/**
	 * Only the chosen channel gets points, and the earlier ones get null so they change nothing.
	 * Channel 2 gives [null, null, points].
	 */
	private static List<List<CGPoint>> curvesFor(int channel, List<CGPoint> points) {
		List<List<CGPoint>> curves = new ArrayList<List<CGPoint>>();
		for (int i = 0; i <= channel; i++) {
			curves.add(i == channel ? points : null);
		}
		return curves;
	}

	/** A 256 x 1 lookup of each channel's curve after the curve of all channels */
	private static Bitmap curveBitmap(List<List<CGPoint>> curves) {
		Bitmap bitmap = Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 256; x++) {
			// Every channel first goes through the all-channels curve. x = 128 gives 128/255,
			// about 0.502, as its input.
			float all = valueAt(curves, 0, x / 255f);
			bitmap.setPixel(x, 0, Color.argb(255, level(curves, 1, all), level(curves, 2, all), level(curves, 3, all)));
		}
		return bitmap;
	}

	private static int level(List<List<CGPoint>> curves, int channel, float x) {
		// Clamped to a byte, e.g. 1.02 gives 260.1, which becomes 255.
		return Math.max(0, Math.min(255, Math.round(valueAt(curves, channel, x) * 255)));
	}

	/** The channel's curve at x, by straight lines between its points; no curve leaves x as it is */
	private static float valueAt(List<List<CGPoint>> curves, int channel, float x) {
		List<CGPoint> curve = channel < curves.size() ? curves.get(channel) : null;
		if (curve == null || curve.isEmpty()) {
			return x;
		}
		CGPoint previous = curve.get(0);
		for (CGPoint point : curve) {
			// The points must be sorted by x. Below the first point x takes its y, and past the
			// last point the last y. With (0, 0) and (1, 0.8), x = 0.5 gives 0.4.
			if (x <= point.x) {
				return point.x == previous.x ? (float) point.y
						: (float) (previous.y + (point.y - previous.y) * (x - previous.x) / (point.x - previous.x));
			}
			previous = point;
		}
		return (float) previous.y;
	}
}
