/*
 * Lets the user choose a crop region over the shared bitmap in EffectsChooserActivity.SourceBitmap
 * and then hands the result to the effects chooser. onCreate builds two layers in the drag layout,
 * a fixed image below and a dark covering plus the crop square above, and wires the mode buttons.
 * setupScreen runs after a 300 ms delay, once the parent has been measured; it scales the photo,
 * centers the image, covering and crop square, and selects the starting crop mode. The mode
 * buttons share the fields for the current selection and the saved custom crop. Tapping use starts
 * one CropImageSaveTask. saveOutput swaps the shared bitmap and opens the chooser, and
 * onActivityResult either finishes or re-enables saving.
 */
package com.valdedex.effects_sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valdedex.effects_sdk.CropSquare.SCALE_TYPE;

public class CropImage extends Activity {

	/**
	 * Request code for the chooser started in saveOutput; onActivityResult handles only this code.
	 */
	public static final int REQUEST_APPLY_FILTER = 200;

	/**
	 * Values passed to createLayer: the photo's layer gets 1 and the overlay layer gets 2.
	 */
	public static final int IMAGE_LEVEL = 1;
	public static final int TOP_LEVEL = 2;

	private ViewGroup dragLayoutParent;
	DragLayout dragLayout;
	private Layer imageLayer;
	private Layer topLevel;

	/**
	 * The currently highlighted mode label and button; both are null until the first mode click,
	 * and the next click un-highlights them.
	 */
	TextView previouslySelectedTextView;
	CropSizeButton previouslySelectedButton;

	/**
	 * Makes setupScreen lay out only once per measurement; onConfigurationChanged clears it.
	 */
	private boolean initializedDisplay = false;
	
	Bitmap mDisplayBitmap;
	// This is the original dimensions of the source image
	int originalBitmapWidth, originalBitmapHeight;
	// This is the dimension of the photo on the screen
	int scaledImageWidth, scaledImageHeight;
	int dragLayoutWidth, dragLayoutHeight;


	public static final int BORDER = 5;

	DragImage mImageView;
	OpaqueLayer darkCovering;
	CropSquare cropSquare;


	/**
	 * Set by save and cleared only when the chooser returns without RESULT_OK, so a second tap
	 * can't start a second save task.
	 */
	boolean mSaving;

	/**
	 * imageRatio is source width over height, e.g. 4000x3000 gives 1.333; all three are set in
	 * loadScaledPhoto.
	 */
	float widthRatio, heightRatio, imageRatio;

	/** Custom cropping is here. In order to preserve the previous custom crop, 
	 * keep the position and scaling in these variables*/
	int customWidth, customHeight, customLeft, customTop;
	/**
	 * The first custom click sizes the square to the whole image; later clicks restore
	 * customLeft/Top/Width/Height.
	 */
	boolean customButtonSelectedAtLeastOnce = false;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);

		if (EffectsChooserActivity.SourceBitmap == null) {
			finish();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimage );

		dragLayoutParent = (ViewGroup) findViewById(R.id.dragLayoutParent);
		dragLayout = (DragLayout) findViewById(R.id.imageLayout );

		imageLayer = dragLayout.createLayer("image", IMAGE_LEVEL);
		topLevel = dragLayout.createLayer("topLevel", TOP_LEVEL );

		mImageView = new DragImage(this);
		mImageView.setName("mImageView");
		// The photo is fixed in place, so only the overlay layer's crop square responds to
		// dragging.
		mImageView.setShowBorder(false);
		mImageView.setRotatable(false);
		mImageView.setMovable(false);
		mImageView.setScalable(false);


		dragLayout.addView(mImageView, imageLayer);

		darkCovering = new OpaqueLayer(this);
		darkCovering.setName("darkCovering");
		dragLayout.addView(darkCovering, topLevel );

		cropSquare = new CropSquare(this);
		cropSquare.setName("cropSquare");

		Resources res = getResources();
		cropSquare.setTopLeftIcon(res.getDrawable(R.drawable.icon_topleft ) );
		cropSquare.setTopRightIcon(res.getDrawable(R.drawable.icon_topright ) );
		cropSquare.setBottomLeftIcon(res.getDrawable(R.drawable.icon_bottomleft ) );
		cropSquare.setBottomRightIcon(res.getDrawable(R.drawable.icon_bottomright ) );

		darkCovering.setCropSquare(cropSquare);		
		dragLayout.addView(cropSquare, topLevel );
		dragLayout.setActiveLayer(topLevel );

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the cancel broadcast and log event before the result is set and the
				// activity closes.
				postCancelFlow();
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.useButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Disabled to stop repeat taps; onActivityResult enables it again if the chooser
				// comes back without success.
				v.setEnabled(false);
				save();
			}
		} );

		// Add in the listeners to change this to a rectangle
		findViewById(R.id.normal).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				CropSizeButton button = (CropSizeButton) v;
				// Runs only when the user switches from another button; if the square was in
				// CUSTOM mode, its geometry is kept so that the custom button can restore it
				// later.
				if ((previouslySelectedButton != null) && (previouslySelectedButton != button) ) {
					previouslySelectedButton.setSelected(false);
					((View) previouslySelectedButton.getParent()).setSelected(false);
					if (cropSquare.getScaleType() == CropSquare.SCALE_TYPE.CUSTOM) {
						customWidth = cropSquare.getDragWidth();
						customHeight = cropSquare.getDragHeight();
						customLeft = cropSquare.getLeftPosition();
						customTop = cropSquare.getTopPosition();
					}
				}
				if (previouslySelectedTextView != null )
					previouslySelectedTextView.setTextColor(getResources().getColor(R.color.cropButtonTextColor));

				previouslySelectedTextView = (TextView) findViewById(R.id.normal_text);
				previouslySelectedTextView.setTextColor(getResources().getColor(R.color.white ));
				previouslySelectedButton = button;
				((View) previouslySelectedButton.getParent()).setSelected(true);
				button.setSelected(true);

				// ORIGINAL mode covers the whole displayed image, padded by cornerSize so that the
				// handles straddle the edges: layout 720, image 670, corner 40 gives xPos 25,
				// square left 5, width 710.
				int cornerSize = cropSquare.getCornerSize();
				int cornerSizeHalf = cornerSize / 2;
				int xPos = (dragLayoutWidth - scaledImageWidth ) / 2;
				int yPos = (dragLayoutHeight - scaledImageHeight) / 2;

				cropSquare.setScaleType(SCALE_TYPE.ORIGINAL );
				cropSquare.forcePosition(
						xPos - cornerSizeHalf,
						yPos - cornerSizeHalf,
						scaledImageWidth + (cornerSize),
						scaledImageHeight + (cornerSize) );
				cropSquare.setScale(imageRatio);
			}
		}
				);
		findViewById(R.id.square).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				CropSizeButton button = (CropSizeButton) v;
				if ((previouslySelectedButton != null) && (previouslySelectedButton != button) ) {
					previouslySelectedButton.setSelected(false);
					((View) previouslySelectedButton.getParent()).setSelected(false);
				}
				if (previouslySelectedTextView != null )
					previouslySelectedTextView.setTextColor(getResources().getColor(R.color.cropButtonTextColor));

				previouslySelectedTextView = (TextView) findViewById(R.id.square_text);
				previouslySelectedTextView.setTextColor(getResources().getColor(R.color.white ));
				previouslySelectedButton = button;
				((View) previouslySelectedButton.getParent()).setSelected(true);
				button.setSelected(true);

				int cornerSize = cropSquare.getCornerSize();

				// The side is the smaller padded dimension so the square fits: a 670x502 image
				// with corner 40 gives 542.
				int smallestSize = Math.min(scaledImageWidth + (cornerSize), scaledImageHeight + (cornerSize) );
				cropSquare.reSize( 
						SCALE_TYPE.SQUARE, 
						dragLayoutWidth, dragLayoutHeight, 
						smallestSize, smallestSize );

			}
		})
				;
		findViewById(R.id.custom).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				CropSizeButton button = (CropSizeButton) v;
				if ((previouslySelectedButton != null) && (previouslySelectedButton != button) ) {
					previouslySelectedButton.setSelected(false);
					((View) previouslySelectedButton.getParent()).setSelected(false);
				}
				if (previouslySelectedTextView != null )
					previouslySelectedTextView.setTextColor(getResources().getColor(R.color.cropButtonTextColor));

				previouslySelectedTextView = (TextView) findViewById(R.id.custom_text);
				previouslySelectedTextView.setTextColor(getResources().getColor(R.color.white ));
				previouslySelectedButton = button;
				((View) previouslySelectedButton.getParent()).setSelected(true);
				button.setSelected(true);

				// The stored custom fields are seeded by setupScreen and updated whenever the
				// normal or ratio button leaves CUSTOM mode.
				if (customButtonSelectedAtLeastOnce == false ) {
					int cornerSize = cropSquare.getCornerSize();
					cropSquare.reSize( 
							SCALE_TYPE.CUSTOM, 
							dragLayoutWidth, dragLayoutHeight, 
							scaledImageWidth + (cornerSize), scaledImageHeight + (cornerSize) );
					customButtonSelectedAtLeastOnce = true;
				} else {
					cropSquare.setScaleType(SCALE_TYPE.CUSTOM );
					cropSquare.forcePosition(customLeft, customTop, customWidth, customHeight );
				}

			}
		})
				;


		// Shared by the 3:2 and 5:3 buttons; the clicked button's id picks the label, and its own
		// width/height pair sets the ratio.
		View.OnClickListener ratioListener = new View.OnClickListener() {

			public void onClick(View v) {
				CropSizeButton button = (CropSizeButton) v;
				if ((previouslySelectedButton != null) && (previouslySelectedButton != button) ) {
					previouslySelectedButton.setSelected(false);
					((View) previouslySelectedButton.getParent()).setSelected(false);
					if (cropSquare.getScaleType() == CropSquare.SCALE_TYPE.CUSTOM) {
						customWidth = cropSquare.getDragWidth();
						customHeight = cropSquare.getDragHeight();
						customLeft = cropSquare.getLeftPosition();
						customTop = cropSquare.getTopPosition();
					}
				}
				if (previouslySelectedTextView != null )
					previouslySelectedTextView.setTextColor(getResources().getColor(R.color.cropButtonTextColor));

				// Any id other than threeTwo maps to the 5:3 label.
				previouslySelectedTextView = (v.getId() == R.id.threeTwo) ?
						(TextView) findViewById(R.id.threeTwoText) :
							(TextView) findViewById(R.id.fiveThreeText) ;
						previouslySelectedTextView.setTextColor(getResources().getColor(R.color.white ));
						previouslySelectedButton = button;
						((View) previouslySelectedButton.getParent()).setSelected(true);
						button.setSelected(true);

						int cornerSize = cropSquare.getCornerSize();
						// The ratio passed is the button's current pair, drawn from the
						// setPrimary/setSecondary values below; setupScreen calls setChecked on
						// both buttons for landscape photos.
						cropSquare.reScale(
								SCALE_TYPE.RATIO,
								dragLayoutWidth, dragLayoutHeight,
								scaledImageWidth + (cornerSize), scaledImageHeight + (cornerSize),
								button.getCurrentWidth(), button.getCurrentHeight() );
			}
		};


		CropSizeButton threeTwoButton = (CropSizeButton) findViewById(R.id.threeTwo );
		threeTwoButton.setCropTextView((TextView) findViewById(R.id.threeTwoText ));
		threeTwoButton.setPrimary(3, 2);
		threeTwoButton.setSecondary(2, 3);


		threeTwoButton.setOnClickListener(ratioListener); 

		CropSizeButton fiveThreeButton = (CropSizeButton) findViewById(R.id.fiveThree );
		fiveThreeButton.setCropTextView((TextView) findViewById(R.id.fiveThreeText ));
		fiveThreeButton.setPrimary(5, 3);
		fiveThreeButton.setSecondary(3, 5);


		fiveThreeButton.setOnClickListener(ratioListener); 

		setTitle(getString(R.string.cropImageTitle ));



		// Delayed so that the parent has probably been measured; setupScreen returns early while
		// the measured width is still 0.
		mImageView.postDelayed ( new Runnable() {
			public void run() {
				setupScreen();
			}
		}, 300);

		dragLayout.invalidate();
		
		// Hidden until setupScreen chooses a crop mode.
		findViewById(R.id.layoutTextButtons).setVisibility(View.INVISIBLE);

	}

	/**
	 * Lays out the photo and the crop square once the parent has been measured.
	 */
	final void setupScreen() {
		// Content width without padding; 0 means not measured yet, and in that case
		// initializedDisplay stays false so a later call can still run.
		int measuredWidth = dragLayoutParent.getMeasuredWidth() - dragLayoutParent.getPaddingRight() -dragLayoutParent.getPaddingLeft();

		if ((initializedDisplay ) || (measuredWidth == 0)) {
			return;
		}
		initializedDisplay = true;

		int measuredHeight = dragLayoutParent.getMeasuredHeight() - dragLayoutParent.getPaddingTop() -dragLayoutParent.getPaddingBottom();


		int cornerSize = cropSquare.getCornerSize();
		int cornerSizeHalf = cornerSize / 2;
		// Space left for the photo once the crop corners and a margin are taken off
		int availableWidth = measuredWidth - (cornerSize) - 10;
		int availableHeight = measuredHeight - (cornerSize) - 10;
		// Set to the available size only while loadScaledPhoto runs, because it scales to
		// dragLayoutWidth/Height; afterwards both are set back to the full measured size for
		// centering.
		dragLayoutWidth = availableWidth;
		dragLayoutHeight = availableHeight;

		loadScaledPhoto();

		dragLayoutWidth = measuredWidth;
		dragLayoutHeight = measuredHeight;
		// A null display bitmap means scaling failed, so the screen closes.
		if (mDisplayBitmap == null ) {
			finish();
			return;
		}


		if (originalBitmapWidth > originalBitmapHeight) {
		    // This is a landscape photo
		    ( (CropSizeButton) findViewById(R.id.threeTwo) ).setChecked(true);
		    ( (CropSizeButton) findViewById(R.id.fiveThree) ).setChecked(true);
		}

		// Fits the long side: ratio 1.333 in 670x950 gives 670x502; the clamps below keep both
		// sides within the available box.
		if (imageRatio >= 1) {
			scaledImageWidth = availableWidth;
			scaledImageHeight = (int) (availableWidth * (1/imageRatio) );
		} else {
			scaledImageHeight = availableHeight;
			scaledImageWidth = (int) (availableHeight * imageRatio );
		}
		scaledImageWidth = Math.min(scaledImageWidth, availableWidth);
		scaledImageHeight = Math.min(scaledImageHeight, availableHeight);

		mImageView.setImageBitmap(mDisplayBitmap);
		mImageView.setDragWidth(scaledImageWidth);
		mImageView.setDragHeight(scaledImageHeight );

		// Centers the image in the full layout: (720-670)/2 = 25 and (1000-502)/2 = 249.
		int xPos = (dragLayoutWidth - scaledImageWidth) / 2;
		int yPos = (dragLayoutHeight - scaledImageHeight) / 2;

		mImageView.setPosition(xPos, yPos );
		// These values are changed in place and take effect through the requestLayout call further
		// down.
		ViewGroup.MarginLayoutParams mv  = 
				(ViewGroup.MarginLayoutParams) dragLayout.getLayoutParams();

		mv.width = dragLayoutWidth;
		mv.height = dragLayoutHeight;

		darkCovering.setDragWidth(scaledImageWidth );
		darkCovering.setDragHeight(scaledImageHeight );

		cropSquare.setDragWidth(scaledImageWidth + (cornerSize));
		cropSquare.setDragHeight(scaledImageHeight + (cornerSize));

		// The square may move only inside the image rectangle grown by half a corner on each side;
		// the example numbers give 5, 229, 715, 771.
		cropSquare.setBoundingRect(new RectF(
				xPos - cornerSizeHalf, 
				yPos - cornerSizeHalf, 
				xPos + scaledImageWidth + (cornerSizeHalf), 
				yPos + scaledImageHeight + (cornerSizeHalf) ) );

		darkCovering.setPosition (xPos, yPos );
		cropSquare.setPosition(xPos - cornerSizeHalf, yPos - cornerSizeHalf );
		cropSquare.invalidate();

		dragLayout.invalidate();

		// Seeds the custom crop with the unpadded image rectangle.
		customLeft = xPos;
		customTop = yPos;
		customWidth = scaledImageWidth;
		customHeight = scaledImageHeight;

		dragLayoutParent.requestLayout();
		
		// Crop mode 0 selects custom and shows the mode buttons, 1000 selects custom only, and
		// 2000 selects square only; any other value clicks nothing and leaves the button row as it
		// was.
		switch (R1PhotoEffectsSDK.getManager().getCropMode()) {
		case 0:
			findViewById(R.id.custom).performClick();						
			findViewById(R.id.layoutTextButtons).setVisibility(View.VISIBLE);
			break;
		case 1000:
			findViewById(R.id.custom).performClick();
			findViewById(R.id.layoutTextButtons).setVisibility(View.GONE);
			break;
		case 2000:
			findViewById(R.id.square).performClick();
			findViewById(R.id.layoutTextButtons).setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Called by the back button and by onBackPressed: it broadcasts the action locally and logs
	 * the cancel event.
	 */
	final void postCancelFlow() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("bitmapeditcanceled"));
		R1Net.getInstance().logevent("flow_cancel", null);		
	}


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

        // Clearing the guard lets setupScreen run again; the 1 s delay gives time for the new
        // measurement.
        initializedDisplay = false;
        dragLayoutParent.invalidate();
        dragLayoutParent.requestLayout();
        dragLayoutParent.postDelayed( new Runnable() {
        	public void run() {
        		setupScreen();
        	}
	}, 1000 );

	}
	/**
	 * Puts the text into the layout's own title view, because the window is created without a
	 * title bar.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
	}

	/**
	 * Load a scaled version of the photo.
	 */
	final void loadScaledPhoto() {
		// Recycles the previous scaled copy, but never the shared source itself, which
		// loadFullImagePhoto may have placed here.
		if ((mDisplayBitmap != null) && (mDisplayBitmap != EffectsChooserActivity.SourceBitmap )) {
			mDisplayBitmap.recycle();
			mDisplayBitmap = null;
		}

		originalBitmapWidth = EffectsChooserActivity.SourceBitmap.getWidth();
		originalBitmapHeight = EffectsChooserActivity.SourceBitmap.getHeight();

		int scaledWidth, scaledHeight;

		// The bitmap is scaled to the whole available box, not to the photo's aspect; setupScreen
		// sets the on-screen size separately.
		scaledWidth = dragLayoutWidth;
		scaledHeight = dragLayoutHeight;

		widthRatio = dragLayoutWidth / (float) originalBitmapWidth;
		heightRatio = dragLayoutHeight / (float) originalBitmapHeight;

		imageRatio = originalBitmapWidth / (float) originalBitmapHeight;

		mDisplayBitmap = ImageUtils.createScaledBitmap(EffectsChooserActivity.SourceBitmap  , scaledWidth, scaledHeight );
	}

	/**
	 * Shows the shared source directly, and loadScaledPhoto will skip recycling it.
	 */
	final void loadFullImagePhoto() {
		mDisplayBitmap = null;
		mDisplayBitmap = EffectsChooserActivity.SourceBitmap;
	}


	/*
	 * Save image 
	 */
	final void save() {
		// Lets only one save task start until mSaving is cleared in onActivityResult.
		if (!mSaving) {
			mSaving = true;

			new CropImageSaveTask(this).execute();
		}
	}

	/**
	 * Replaces the source bitmap with the output and opens the effects chooser
	 * @param bitmap the cropped bitmap
	 */
	final void saveOutput(Bitmap bitmap) {
		// Acts only while a shared source exists; it replaces that static so the chooser reads the
		// cropped image.
		if (EffectsChooserActivity.SourceBitmap != null) {
			EffectsChooserActivity.SourceBitmap = bitmap;
			Intent intent = new Intent (this, EffectsChooserActivity.class );
			startActivityForResult (intent, REQUEST_APPLY_FILTER );
		}
	}


	public void onBackPressed () {
		postCancelFlow();
		super.onBackPressed();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK passes the chooser's data up and closes; any other result resets mSaving,
		// shows the crop square and enables the use button so the user can try again.
		switch (requestCode) {

                        case REQUEST_APPLY_FILTER:
                        if (resultCode == Activity.RESULT_OK) {
                                setResult( Activity.RESULT_OK, data );
                                finish();
                        } else {
                                // Canceled or some other failure in the apply filter section
                                mSaving = false;
                                cropSquare.setVisibility(View.VISIBLE);
                                findViewById(R.id.useButton).setEnabled( true );

                        }
                        break;
                }
        }

}
