/*
 * Measures GPU filter throughput by decoding an image file and showing it in a non-cancelable
 * dialog. It then repeatedly renders the image through GPUFilterRunner, cycling among four
 * filters. Each completed render updates the dialog image, logs the running average time per
 * filter, and immediately starts the next render.
 */
package com.valdedex.effects_sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Date;

class GPUFilterBenchmark {
	private GPUFilterDefinition[] mTestFilters;
	long mCount;
	ImageView mIv;
	long mStartTime;
	private GPUFilterRunner mRunner;

	public GPUFilterBenchmark() {}


	public void benchmark(Context c,String p) {
		Bitmap bm = BitmapFactory.decodeFile(p);
		Log.d("LMT", "Benchmarking " + bm.getWidth() + "x" + bm.getHeight() + " image");
		mRunner = GPUFilterRunner.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		mIv = new ImageView(c);
		mIv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mIv.setImageBitmap(bm);
		builder.setView(mIv);
		builder.setCancelable(false);
		builder.show();
		// The toon and sketch filters are built with the image's dimensions; the others take none.
		mTestFilters = new GPUFilterDefinition[] {new ToonFilter(bm.getWidth(),bm.getHeight()),new GPUImageSketchFilter(bm.getWidth(),bm.getHeight()),new SepiaFilter(),
				new GPUImagePinchFilter()};
		mStartTime = new Date().getTime();
		runTestFilter(bm);
	}

	final void runTestFilter(final Bitmap bm) {
		// Cycles through the filters by completion count; for example, with 4 filters and mCount
		// 5, index 1 runs.
		int f = (int)(mCount % mTestFilters.length);
		GPUFilterDefinition filter = mTestFilters[f];
		mRunner.run(bm, filter, new GPUFilterRunner.Callback() {
			@Override
			public void onRenderComplete(Bitmap bmResult) {
				mCount++;
				mIv.setImageBitmap(bmResult);
				// Average = elapsed ms since start divided by completed renders; for example, 2000
				// ms after 4 renders logs 500.
				Log.d("LMT",String.format("Completed filter %d (%d average ms)",mCount,(int)((new Date().getTime() - mStartTime) / mCount)));
				// Always rerenders the original bitmap; the loop only stops when onFail is
				// reached.
				runTestFilter(bm);
			}

			@Override
			public void onFail(String msg) {
				Log.d("LMT","Fail filter " + mCount + " " + msg);				
			}
		});
	}
}
