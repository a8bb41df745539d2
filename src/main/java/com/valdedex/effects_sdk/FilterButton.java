/*
 * Shows a filter thumbnail button that stays hidden until its preview is rendered. On the first
 * draw, onDraw runs the ImageFilter once over the bitmap given to the constructor. The callback
 * installs the result and reveals the button. createImageView builds the frame holding the image,
 * and the constructor stacks an initially invisible border view in that frame. setFilterSelected
 * toggles that border.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

class FilterButton extends ProgressButton{
	protected Item mFilterItem;
	private Bitmap mBm;
	private FrameLayout filterBorderFrameLayout;
	private View filterSelectedBorder;
	private boolean mRenderStarted;
	protected ImageFilter mFilter;
	/**
	 * The last step relies on createImageView having already run, because that method is the only
	 * place filterBorderFrameLayout is assigned.
	 */
	public FilterButton(Context context, Bitmap bm, Item filterItem, ImageFilter f, View.OnClickListener clickListener) {
		super(context,f.mName, filterItem.pack.product_id,filterItem,clickListener);
		imageTextContainer.setVisibility(View.INVISIBLE);
		mBm = bm;
		mFilterItem = filterItem;
		mFilter = f;
		// Enables onDraw callbacks, which the lazy filter rendering below depends on.
		setWillNotDraw(false);
		// The border is sized to the source bitmap's pixel dimensions, so it covers a thumbnail of
		// that size.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				mBm.getWidth(), mBm.getHeight());
		filterSelectedBorder = new View(getContext());
		filterSelectedBorder.setLayoutParams(layoutParams);
		filterSelectedBorder.setBackgroundResource(R.drawable.blue_border);
		filterSelectedBorder.setVisibility(INVISIBLE);

		filterBorderFrameLayout.addView(filterSelectedBorder);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The filter is started at most once per button; later draws only delegate to the
		// superclass.
		if(!mRenderStarted){
			// The button stays GONE until onFilterDone; if the filter fails, it is only logged and
			// the button remains hidden.
			setVisibility(GONE);
			mFilter.apply(mBm, null, mBm.getWidth(), new ImageFilter.Callback() {
				
				@Override
				public void onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE type) {
					Log.w("R1SDK","Filter failed for " + mFilterItem.name + " removing button");
				}
				
				@Override
				public void onFilterDone(Bitmap bm, Object tag) {
					// Clicks are wired only once a rendered preview exists.
					setOnClickListener(clickListener);
					imageView.clearAnimation();
					imageView.setImageBitmap(bm);
					imageTextContainer.setVisibility(View.VISIBLE);
					setVisibility(VISIBLE);
				}
			});
			mRenderStarted = true;
		}
		super.onDraw(canvas);
	}
	
	@Override
	public void createImageView() {
		imageView = new ImageView(getContext());
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(imageViewParams);

		filterBorderFrameLayout = new FrameLayout(getContext());
		filterBorderFrameLayout.addView(imageView);
		imageTextContainer.addView(filterBorderFrameLayout);
	}

	public void setFilterSelected(boolean isFilterSelected) {
		filterSelectedBorder.setVisibility(isFilterSelected?VISIBLE:INVISIBLE);
	}
}
